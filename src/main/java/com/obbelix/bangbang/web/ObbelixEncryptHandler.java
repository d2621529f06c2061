package com.obbelix.bangbang.web;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obbelix.anotation.ObbelixDecrypt;
import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JSONToBeanHandler;

import java.nio.charset.Charset;

/**
 * The encoding of stored records and of the server's @ObbelixDecrypt fields: Base64 of the UTF-8
 * text (for a record, of its JSON). The stand-in server (stubs/server) encodes the same way.
 */
public class ObbelixEncryptHandler {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF_8);
    }

    /**
     * The server's JSON answer with the fields that clazz (or a superclass) names in
     * @ObbelixDecrypt decoded: to text where their mode is true, else to the JSON value they hold.
     */
    public static String decryptJson(String json, Class<?> clazz) {
        JSONObject object = JSON.parseObject(json);
        for (Class<?> type = clazz; type != null; type = type.getSuperclass()) {
            ObbelixDecrypt decrypt = type.getAnnotation(ObbelixDecrypt.class);
            if (decrypt == null) {
                continue;
            }
            String[] fields = decrypt.value();
            boolean[] modes = decrypt.mode();
            for (int i = 0; i < fields.length; i++) {
                Object value = object.get(fields[i]);
                if (!(value instanceof String)) {
                    continue;
                }
                String text = decode((String) value);
                object.put(fields[i], i < modes.length && modes[i] ? text : JSON.parse(text));
            }
        }
        return object.toJSONString();
    }

    public static byte[] toEncryptByteArray(Object record) throws JSONFormatExcetion {
        String json = JSONToBeanHandler.toJsonString(record);
        return Base64.encode(json.getBytes(UTF_8), Base64.NO_WRAP);
    }

    public static <T> T fromEncryptByteArray(byte[] data, Class<T> clazz) throws JSONFormatExcetion {
        if (data == null) {
            return null;
        }
        String json;
        try {
            json = new String(Base64.decode(data, Base64.NO_WRAP), UTF_8);
        } catch (IllegalArgumentException e) {
            throw new JSONFormatExcetion(e.toString());
        }
        return JSONToBeanHandler.fromJsonString(json, clazz);
    }
}
