package com.obbelix.bangbang.data;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a bean into another class with the same fields (the two model packages hold one bean
 * each under the same name) through its JSON form.
 */
public class BeanCopier {
    private static final Gson gson = new Gson();

    /** The bean as the other class; null for null. */
    public static <T> T copy(Object bean, Class<T> type) {
        return bean == null ? null : gson.fromJson(gson.toJson(bean), type);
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
}
