/*
 * Wraps JSONToBeanHandler's static conversions in one shared instance. It turns the checked
 * JSONFormatExcetion into an unchecked IllegalArgumentException that keeps the original message
 * and cause.
 */
package com.obbelix.bangbang.http;

import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JSONToBeanHandler;

/**
 * JSON to beans and back as JSONToBeanHandler does it; bad JSON throws IllegalArgumentException.
 */
public class JsonParser {

    private static final JsonParser INSTANCE = new JsonParser();

    public static JsonParser getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        try {
            return JSONToBeanHandler.fromJsonString(json, clazz);
        } catch (JSONFormatExcetion e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * parse and serialize are plain aliases of fromJson and toJson and behave the same.
     */
    public <T> T parse(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public String toJson(Object bean) {
        try {
            return JSONToBeanHandler.toJsonString(bean);
        } catch (JSONFormatExcetion e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public String serialize(Object bean) {
        return toJson(bean);
    }
}
