package com.obbelix.comm.json;

import com.google.gson.Gson;

/**
 * Turns JSON text into beans and back, field by field (a field's name is its JSON key).
 */
public class JSONToBeanHandler {

    private static final Gson GSON = new Gson();

    public static <T> T fromJsonString(String json, Class<T> clazz) throws JSONFormatExcetion {
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            throw new JSONFormatExcetion(e.toString());
        }
    }

    public static String toJsonString(Object bean) throws JSONFormatExcetion {
        try {
            return GSON.toJson(bean);
        } catch (RuntimeException e) {
            throw new JSONFormatExcetion(e.toString());
        }
    }
}
