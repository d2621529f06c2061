/*
 * An image view that switches its background between the highlighted and default collect drawables
 * and keeps its selected state in step.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obbelix.resources.R;

/**
 * class
 * CommStarView
 */
public class CommStarView extends ImageView {
    public CommStarView(Context context) {
        super(context);
    }

    public CommStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommStarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private AnimationDrawable animationDrawable;

    public void selectedAnim(boolean isSelectedAnim) {
        // The highlight is applied and selection set whatever the argument is.
        setBackgroundDrawable(getContext().getApplicationContext().getResources().getDrawable(R.drawable.comm_today_btn_collect_highlight));
        setSelected(true);
    }

    public void unSelected() {
        // Stops the animation only if one is held in animationDrawable, then restores the default
        // background.
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        setBackgroundDrawable(getContext().getApplicationContext().getResources().getDrawable(R.drawable.comm_btn_collect_default));
        setSelected(false);
    }
}
