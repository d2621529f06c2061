/*
 * Shows the nickname of the avatar's person in a short toast when it is tapped.
 */
package com.obbelix.bangbang.views;

import android.view.View;
import android.widget.Toast;

import com.obbelix.bangbang.model.AvatarBean;

/**
 * A tap on an avatar of ClassAvatarGroupViews shows whose it is.
 */
class AvatarClickListener implements View.OnClickListener {
    private final ClassAvatarGroupViews group;
    private final AvatarBean bean;

    AvatarClickListener(ClassAvatarGroupViews group, AvatarBean bean) {
        this.group = group;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        // An avatar with no nickname ignores the tap.
        if (bean.getNickName() != null) {
            Toast.makeText(group.getContext(), bean.getNickName(), Toast.LENGTH_SHORT).show();
        }
    }
}
