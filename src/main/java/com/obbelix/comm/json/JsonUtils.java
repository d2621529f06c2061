package com.obbelix.comm.json;

/**
 * The same JSON conversion as JSONToBeanHandler, under the names some callers use.
 */
public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> clazz) throws JSONFormatExcetion {
        return JSONToBeanHandler.fromJsonString(json, clazz);
    }

    public static String toJson(Object bean) throws JSONFormatExcetion {
        return JSONToBeanHandler.toJsonString(bean);
    }
}
