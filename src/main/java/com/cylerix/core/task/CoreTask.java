package com.cylerix.core.task;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Helpers for the listener tasks of the modules.
 */
public class CoreTask {

    /**
     * The class given as type argument number index where the object's class extends or
     * implements a generic type, or null when it is not a plain class there.
     */
    public static Class<?> getTypeArgument(Object object, int index) {
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type[] types = c.getGenericInterfaces();
            Type[] all = new Type[types.length + 1];
            all[0] = c.getGenericSuperclass();
            System.arraycopy(types, 0, all, 1, types.length);
            for (Type type : all) {
                if (type instanceof ParameterizedType) {
                    Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                    if (index < args.length) {
                        return args[index] instanceof Class ? (Class<?>) args[index] : null;
                    }
                }
            }
        }
        return null;
    }
}
