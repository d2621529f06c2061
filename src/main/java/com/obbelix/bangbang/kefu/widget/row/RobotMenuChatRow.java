/*
 * Adds the robot's menu choices below the question text as tappable lines. Tapping a line hands
 * its name and id to the item listener.
 */
package com.obbelix.bangbang.kefu.widget.row;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.obbelix.bangbang.kefu.manager.KefuChatManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A robot's menu: each item of "msgtype"."choice"."items" ({"name", "id"}) is a line that sends
 * its name, with its id, as the answer.
 */
public class RobotMenuChatRow extends KefuChatRow {

    public RobotMenuChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onSetUpView() {
        super.onSetUpView();
        // When the choice object has no items array, items is null and the loop adds nothing.
        JSONArray items = KefuChatManager.getMsgTypeObject(message, "choice").optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            // Entries that are not JSON objects are skipped. A missing name or id reaches the
            // listener as an empty string.
            final JSONObject item = items.optJSONObject(i);
            if (item != null) {
                addExtraItem(item.optString("name"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // itemListener is read when the line is tapped, so the tap goes to the
                        // listener from the latest setUpView.
                        if (itemListener != null) {
                            itemListener.onMenuItemClick(item.optString("name"), item.optString("id"));
                        }
                    }
                });
            }
        }
    }
}
