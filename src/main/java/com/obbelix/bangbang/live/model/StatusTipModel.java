package com.obbelix.bangbang.live.model;

import android.graphics.drawable.Drawable;

/**
 * A state of the session that the manager hands to the screen's message view.
 */
public class StatusTipModel extends LiveMessage {

    public StatusTipModel(String text, Drawable icon, String subText) {
        super(text, icon, subText);
    }
}
