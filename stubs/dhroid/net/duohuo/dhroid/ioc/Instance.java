// Stand-in for the framework's IoC binding (net.duohuo.dhroid.ioc.Instance): what IocContainer.bind
// returns. It records the bound class, the type and name it is looked up by, and its scope; the one
// instance is made with the no-arg constructor at the first lookup, so on the thread that injects
// (the UI thread).
package net.duohuo.dhroid.ioc;

public class Instance {

    public enum InstanceScope {
        SCOPE_SINGLETON
    }

    final Class<?> clazz;
    Class<?> to;
    String name;
    private InstanceScope scope;
    private Object obj;

    Instance(Class<?> clazz) {
        this.clazz = clazz;
    }

    public Instance to(Class<?> to) {
        this.to = to;
        return this;
    }

    public Instance name(String name) {
        this.name = name;
        return this;
    }

    public Instance scope(InstanceScope scope) {
        this.scope = scope;
        return this;
    }

    synchronized Object get() {
        if (obj == null) {
            try {
                obj = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException("cannot create " + clazz.getName(), e);
            }
        }
        return obj;
    }
}
