// Stand-in for the Weibo SDK: a timeline answer, read from its JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StatusList {

    public List<JSONObject> statusList = new ArrayList<JSONObject>();
    public int total_number;

    /** Null when the text is not a timeline object. */
    public static StatusList parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            StatusList list = new StatusList();
            JSONArray statuses = object.optJSONArray("statuses");
            for (int i = 0; statuses != null && i < statuses.length(); i++) {
                list.statusList.add(statuses.getJSONObject(i));
            }
            list.total_number = object.optInt("total_number");
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
