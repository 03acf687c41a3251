package com.youdao.cet.annotation;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Sets each field annotated with {@link ViewId} to the view with that id, found in a View or an
 * Activity. Fields of the target's own superclasses are set too.
 */
public class Injector {

    public static void inject(Object target, View source) {
        inject(target, source, null);
    }

    public static void inject(Object target, Activity source) {
        inject(target, null, source);
    }

    private static void inject(Object target, View view, Activity activity) {
        // Framework and library classes hold no annotated fields, so the walk stops at them.
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                if (viewId == null) {
                    continue;
                }
                View found = view != null ? view.findViewById(viewId.value()) : activity.findViewById(viewId.value());
                try {
                    field.setAccessible(true);
                    field.set(target, found);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
