package com.obbelix.bangbang.activity.live;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the small JSON objects that the screens hand to their web pages. */
class JSONParser {

    private JSONParser() {
    }

    static JSONObject parse(String key, String value) {
        JSONObject object = new JSONObject();
        try {
            object.put(key, value);
        } catch (JSONException e) {
            // a null key only
        }
        return object;
    }
}
