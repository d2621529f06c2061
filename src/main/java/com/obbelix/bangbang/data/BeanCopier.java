package com.obbelix.bangbang.data;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a bean into another class with the same fields (the two model packages hold one bean
 * each under the same name) through its JSON form. A field that a subclass declares again under
 * the same name (FeedDetail's domain over Feed's) is carried as the subclass's.
 */
public class BeanCopier {

    /** The bean as the other class; null for null. */
    public static <T> T copy(Object bean, Class<T> type) {
        if (bean == null) {
            return null;
        }
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(hiddenFields(bean.getClass()), hiddenFields(type)).create();
        return gson.fromJson(gson.toJson(bean), type);
    }

    public static <T> List<T> copyAll(List<?> beans, Class<T> type) {
        List<T> result = new ArrayList<T>();
        if (beans != null) {
            for (Object bean : beans) {
                result.add(copy(bean, type));
            }
        }
        return result;
    }

    /** Skips the fields of beanClass's superclasses that a class below them declares again. */
    private static ExclusionStrategy hiddenFields(final Class<?> beanClass) {
        return new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                if (!field.getDeclaringClass().isAssignableFrom(beanClass)) {
                    return false;
                }
                for (Class<?> c = beanClass; c != field.getDeclaringClass(); c = c.getSuperclass()) {
                    try {
                        c.getDeclaredField(field.getName());
                        return true;
                    } catch (NoSuchFieldException notHere) {
                        // look further up
                    }
                }
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> c) {
                return false;
            }
        };
    }
}
