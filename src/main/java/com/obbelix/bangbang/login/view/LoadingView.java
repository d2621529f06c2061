/*
 * Wraps an inflated loading layout whose image has a frame animation as its background: show()
 * starts that animation and hide() stops it. All three constructors go through init, which
 * inflates the layout into this FrameLayout and looks up the image, so show and hide rely on that
 * lookup having run.
 */
package com.obbelix.bangbang.login.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obbelix.bangbang.login.LoginResources;

/**
 * 登录界面用的等待动画。
 */
public class LoadingView extends FrameLayout {
    private Context           context;
    private ImageView loadingImage;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The field keeps the application context, not the one passed in, and that context is also
        // the one used for inflation.
        this.context = context.getApplicationContext();
        LayoutInflater.from(this.context).inflate(LoginResources.Layout.login_loading_view,
                                                  this);
        loadingImage = (ImageView) findViewById(LoginResources.Id.login_progress_loading_img);
    }

    private void clearLoadingAnimation() {
        loadingImage.clearAnimation();
    }

    public void show() {
        setVisibility(VISIBLE);
        clearLoadingAnimation();
        // The cast needs the image background to be an AnimationDrawable or null; any other
        // drawable type throws ClassCastException here.
        AnimationDrawable drawable = (AnimationDrawable) loadingImage.getBackground();
        if (drawable != null) {
            drawable.start();
        }
    }

    public void hide() {
        // The animation is stopped before the view is set to GONE, and the same cast rule as in
        // show applies.
        AnimationDrawable drawable = (AnimationDrawable) loadingImage.getBackground();
        if (drawable != null) {
            drawable.stop();
        }
        setVisibility(GONE);
    }

}
