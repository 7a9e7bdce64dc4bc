// Stand-in for the framework's field injector (net.duohuo.dhroid.ioc.InjectUtil). inject(Object)
// takes an Activity or a support Fragment whose view exists. It walks the object's own classes: each
// @InjectView field gets the view with its id (left alone when the layout has no such id), and with
// click="name" a click on the view calls the object's public void name(View); each @Inject field
// gets the IoC object by name, else by the field's type. Running it again on the same object just
// sets the same fields again.
package net.duohuo.dhroid.ioc;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class InjectUtil {

    public static void inject(Object target) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            // The annotations sit only on app classes, never on the platform's or the JDK's.
            String cn = c.getName();
            if (cn.startsWith("android.") || cn.startsWith("java.")) break;
            for (Field field : c.getDeclaredFields()) {
                InjectView iv = field.getAnnotation(InjectView.class);
                if (iv != null) injectView(target, field, iv);
                Inject in = field.getAnnotation(Inject.class);
                if (in != null) {
                    IocContainer ioc = IocContainer.getShare();
                    set(target, field, in.name().length() > 0 ? ioc.get(in.name()) : ioc.get(field.getType()));
                }
            }
        }
    }

    private static void injectView(final Object target, Field field, InjectView iv) {
        View view = findView(target, iv.id());
        if (view == null) return;
        set(target, field, view);
        if (iv.click().length() == 0) return;
        final Method method;
        try {
            method = target.getClass().getMethod(iv.click(), View.class);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("no public void " + iv.click() + "(View) in " + target.getClass().getName(), e);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    method.invoke(target, v);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                    if (cause instanceof Error) throw (Error) cause;
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private static View findView(Object target, int id) {
        if (target instanceof Activity) return ((Activity) target).findViewById(id);
        if (target instanceof Fragment) {
            View root = ((Fragment) target).getView();
            return root == null ? null : root.findViewById(id);
        }
        return null;
    }

    private static void set(Object target, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
