/*
 * Shows a collect star as the view's background: setStarred(true) plays a frame animation,
 * setStarred(false) shows a still highlighted image, and both mark the view selected. reset stops
 * any running animation, restores the default image and clears the selected state.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obbelix.bangbang.R;

public class StarView extends ImageView {
    private AnimationDrawable animation;

    public StarView(Context context) {
        super(context);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void reset() {
        if (animation != null) {
            animation.stop();
        }
        setBackgroundResource(R.drawable.today_btn_collect_default);
        setSelected(false);
    }

    public void setStarred(boolean starred) {
        if (starred) {
            setBackgroundResource(R.anim.today_btn_star);
            // The cast needs the starred resource to be an animation-list drawable; the reference
            // is kept so reset can stop it.
            animation = (AnimationDrawable) getBackground();
            animation.start();
        } else {
            setBackgroundResource(R.drawable.today_btn_collect_highlight);
            animation = null;
        }
        setSelected(true);
    }
}
