package com.obbelix.bangbang.http;

import com.google.gson.Gson;

/**
 * JSON to beans and back, field by field (a field's name is its JSON key). Bad JSON throws
 * com.google.gson.JsonParseException.
 */
public class JsonParser {

    private static final JsonParser INSTANCE = new JsonParser();

    private final Gson gson = new Gson();

    public static JsonParser getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public <T> T parse(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public String toJson(Object bean) {
        return gson.toJson(bean);
    }

    public String serialize(Object bean) {
        return toJson(bean);
    }
}
