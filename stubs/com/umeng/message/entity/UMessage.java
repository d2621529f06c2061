// Stand-in for Umeng push's message: reads the custom payload from the message JSON.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

    public String custom;

    public UMessage(JSONObject json) {
        custom = json.optString("custom", null);
    }
}
