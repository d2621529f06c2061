package com.obbelix.pluginbase.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Reflection helpers for classes loaded from plugins.
 */
public class ReflectUtil {

    /**
     * Creates an instance through the constructor whose parameter types are the classes of the
     * given arguments. A class that can't be instantiated (abstract, an interface) fails with an
     * InvocationTargetException that carries the cause.
     */
    public static Object newInstance(Class<?> clazz, Object[] args) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        Constructor<?> constructor = clazz.getDeclaredConstructor(types);
        constructor.setAccessible(true);
        try {
            return constructor.newInstance(args);
        } catch (InstantiationException e) {
            throw new InvocationTargetException(e);
        }
    }
}
