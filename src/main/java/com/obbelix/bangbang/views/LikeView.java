/*
 * ImageView whose background shows a like state. setLiked(true) swaps in a frame animation and
 * starts it, setLiked(false) shows a static highlight, and both mark the view selected. resetState
 * stops any running animation and returns to the default, unselected background.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obbelix.bangbang.R;

public class LikeView extends ImageView {
    private AnimationDrawable animation;

    public LikeView(Context context) {
        super(context);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void resetState() {
        if (this.animation != null) {
            this.animation.stop();
        }
        this.setBackgroundResource(R.drawable.today_btn_like_default);
        this.setSelected(false);
    }

    /**
     * The animation resource must inflate to an AnimationDrawable or the cast fails. The reference
     * is kept so resetState can stop it.
     */
    public void setLiked(boolean liked) {
        if (liked) {
            this.setBackgroundResource(R.anim.today_btn_like);
            this.animation = (AnimationDrawable) getBackground();
            this.animation.start();
        } else {
            this.setBackgroundResource(R.drawable.today_btn_like_highlight);
            this.animation = null;
        }
        this.setSelected(true);
    }
}
