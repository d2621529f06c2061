/*
 * A cancelable dialog drawn as a centered square of a size set by a dimension resource, on a
 * transparent window, with a rotating image and an optional message. onCreate sets the content and
 * window attributes, then initViews finds the views and loads the drawable and animation. onShow
 * restarts the animation on every show, and onCancel stops it. setMessage uses the view found in
 * initViews, so it works only after onCreate has run, that is after show().
 */
package com.obbelix.bangbang.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.obbelix.bangbang.R;

public class LoadingDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnShowListener {
    private View      loadingImage;
    private Animation loadingAnimation;
    private TextView  messageView;
    private int       dialogSize = 0;

    public LoadingDialog(Context context) {
        // Cancelable, with no cancel listener yet; onCreate later sets this dialog as its own
        // listener.
        super(context, true, (android.content.DialogInterface.OnCancelListener) null);
        // Pixel size used for both the width and the height of the window.
        dialogSize = context.getResources().getDimensionPixelSize(R.dimen.loading_alert_size);
    }

    private void initViews() {
        loadingImage = findViewById(R.id.progress_loading_img);
        Drawable drawable = null;
        // Load errors, including OutOfMemoryError, are only printed; the image then keeps whatever
        // background the layout gives it.
        try {
            drawable = getContext().getResources().getDrawable(R.drawable.campage_loading);
        }
        catch (OutOfMemoryError outofmemoryerror) {
            outofmemoryerror.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (drawable != null) {
            loadingImage.setBackgroundDrawable(drawable);
        }
        messageView = (TextView) findViewById(R.id.progress_loading_message);
        try {
            // If loading fails, loadingAnimation stays null and onShow skips starting it.
            loadingAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(),
                    R.anim.progress_load);
        }
        catch (OutOfMemoryError outofmemoryerror) {
            outofmemoryerror.printStackTrace();
        }
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        // Only cancel reaches this; a plain dismiss leaves the animation as it is.
        loadingImage.clearAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_progress_loading);
        setOnCancelListener(this);
        setOnShowListener(this);
        // Fully transparent, so only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        android.view.WindowManager.LayoutParams layoutparams = new android.view.WindowManager.LayoutParams();
        // Copying the current attributes keeps everything except the size and gravity.
        layoutparams.copyFrom(getWindow().getAttributes());
        layoutparams.width = dialogSize;
        layoutparams.height = dialogSize;
        layoutparams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutparams);
        initViews();
    }

    @Override
    public void onShow(DialogInterface dialoginterface) {
        // Clearing first makes a repeated show start the animation from its beginning.
        loadingImage.clearAnimation();
        if (loadingAnimation != null) {
            loadingImage.startAnimation(loadingAnimation);
        }
    }
}
