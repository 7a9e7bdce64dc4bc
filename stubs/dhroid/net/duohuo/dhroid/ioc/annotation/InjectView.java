// Stand-in for the framework's view-injection annotation (net.duohuo.dhroid.ioc.annotation.InjectView):
// InjectUtil.inject sets the field to the view with this id and, if click is given, makes a click on
// the view call the public method click(View) of the same object.
package net.duohuo.dhroid.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {

    int id();

    String click() default "";
}
