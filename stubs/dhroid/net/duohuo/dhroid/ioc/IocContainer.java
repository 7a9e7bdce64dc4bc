// Stand-in for the framework's IoC container (net.duohuo.dhroid.ioc.IocContainer): the process-wide
// container that the Application fills with bind(..).to(..)/.name(..).scope(..) and that
// InjectUtil reads for @Inject fields.
package net.duohuo.dhroid.ioc;

import java.util.ArrayList;
import java.util.List;

public class IocContainer {

    private static final IocContainer share = new IocContainer();

    private final List<Instance> instances = new ArrayList<Instance>();

    public static IocContainer getShare() {
        return share;
    }

    public synchronized Instance bind(Class<?> clazz) {
        Instance instance = new Instance(clazz);
        instances.add(instance);
        return instance;
    }

    /** The object bound under this name, or null. */
    public synchronized Object get(String name) {
        for (Instance instance : instances) {
            if (name.equals(instance.name)) return instance.get();
        }
        return null;
    }

    /** The object bound to this type (by to(..) or as the bound class itself), or null. */
    public synchronized Object get(Class<?> type) {
        for (Instance instance : instances) {
            if (type == instance.to || type == instance.clazz) return instance.get();
        }
        return null;
    }
}
