// Stand-in for the framework's event-bus injector (net.duohuo.dhroid.eventbus.EventInjectUtil). The
// app registers nothing with an event bus, so unregistering has nothing to release.
package net.duohuo.dhroid.eventbus;

public class EventInjectUtil {

    public static void unInject(Object target) {
    }
}
