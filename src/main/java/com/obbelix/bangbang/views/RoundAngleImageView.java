/*
 * A CommRoundAngleImageView with the two usual view constructors, one for code and one for layout
 * inflation, plus a setter that hands a drawable to setBackgroundDrawable.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.obbelix.bangbang.comm.views.CommRoundAngleImageView;

/**
 * The rounded image of the Activity screens.
 */
public class RoundAngleImageView extends CommRoundAngleImageView {

    public RoundAngleImageView(Context context) {
        super(context);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only forwards the drawable to setBackgroundDrawable, which replaces the view's background.
     */
    public void setBackgroudDrawable(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }
}
