package com.obbelix.comm.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;

/**
 * Turns JSON text into beans and back, field by field (a field's name is its JSON key; static
 * and transient fields are left out).
 */
public class JSONToBeanHandler {

    private static final ParserConfig PARSER = new ParserConfig(true);
    private static final SerializeConfig SERIALIZER = new SerializeConfig(true);

    public static <T> T fromJsonString(String json, Class<T> clazz) throws JSONFormatExcetion {
        try {
            return JSON.parseObject(json, clazz, PARSER);
        } catch (RuntimeException e) {
            throw new JSONFormatExcetion(e.toString());
        }
    }

    public static String toJsonString(Object bean) throws JSONFormatExcetion {
        try {
            return JSON.toJSONString(bean, SERIALIZER);
        } catch (RuntimeException e) {
            throw new JSONFormatExcetion(e.toString());
        }
    }
}
