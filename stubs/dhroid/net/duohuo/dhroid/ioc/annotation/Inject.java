// Stand-in for the framework's IoC injection annotation (net.duohuo.dhroid.ioc.annotation.Inject):
// InjectUtil.inject fills the field from IocContainer, by name when one is given, else by the field's
// type.
package net.duohuo.dhroid.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Inject {

    String name() default "";
}
