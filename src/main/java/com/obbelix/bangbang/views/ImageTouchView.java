/*
 * Shows the image described by an ImageArg, using one inflated layout that holds a zoomable
 * ImageOverlay and a loading panel with a message. setImageURL puts up any default bitmap, makes
 * the view visible and loads the URL. Local paths are decoded on the calling thread, and other
 * URLs go through RequestManager with an ImageLoadCallback. showLoading, showImage and
 * showLoadFailed switch between spinner, image and failure text. A tap on the overlay or the frame
 * hides the view, and the setVisibility override notifies a VisibilityListener and plays a 300 ms
 * scale animation around the ImageArg point.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbelix.util.BitmapUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.api.OverlayListener;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.ImageArg;

public class ImageTouchView extends FrameLayout implements View.OnClickListener, Animation.AnimationListener,
        OverlayListener {

    public VisibilityListener visibilityListener;
    ImageOverlay overlay;
    Bitmap bitmap;
    private Context context;
    private TextView messageText;
    private View loadingLayout, loadingView;
    private Animation loadingAnimation;
    private ImageArg imageArg;
    /**
     * True only after showImage(true), and cleared by showLoading. Long presses on the overlay are
     * ignored while it is false.
     */
    private boolean imageShown = false;

    public ImageTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_img_show, this);
        overlay = (ImageOverlay) rootView.findViewById(R.id.image_touch_img);
        loadingLayout = rootView.findViewById(R.id.image_touch_loading_layout);
        messageText = (TextView) rootView.findViewById(R.id.image_touch_message);
        loadingView = rootView.findViewById(R.id.image_touch_loading);

        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_load);

        this.setOnClickListener(this);
        // The overlay reports taps and long presses back to this view.
        overlay.setOverlayListener(this);
    }

    private void loadImage(String url) {
        showLoading();
        if (StringUtils.isLocalPath(url)) {
            Bitmap bitmap = BitmapUtils.decodeFile(url);
            if (bitmap != null) {
                overlay.setBitmap(bitmap);
                showImage(true);
            } else {
                // A decode failure is reported through the main-thread handler as message 10003.
                handler.sendEmptyMessage(10003);
            }
        } else {
            RequestManager.getInstance(context).loadImage(url, new ImageLoadCallback(this, url),
                    RequestManager.DEFAULT_POLICY);
        }
    }

    final void showImage(boolean isPass) {
        this.imageShown = isPass;
        overlay.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        loadingView.clearAnimation();
    }

    private void showLoading() {
        imageShown = false;
        overlay.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        messageText.setText(R.string.image_load_ing);
        loadingView.clearAnimation();
        loadingView.startAnimation(loadingAnimation);
    }

    final void showLoadFailed() {
        loadingLayout.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        messageText.setText(R.string.image_load_faile);
        loadingView.clearAnimation();
    }

    private void clearBitmap() {
        bitmap = null;
    }

    private void hideView() {
        setVisibility(GONE);
    }

    @Override
    public void onOverlayClick() {
        hideView();
    }

    @Override
    public void onOverlayLongPress() {
        if (!imageShown) {
            return;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Removes the finished scale animation from the view.
        this.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // DO nothing
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // DO nothing
    }

    @Override
    public void onClick(View v) {
        hideView();
    }

    /**
     * imageArg must not be null. It is stored before setVisibility(VISIBLE) so that the show
     * animation has its pivot. With an empty URL, nothing changes except a toast.
     */
    public void setImageURL(ImageArg imageArg) {
        clearBitmap();
        this.imageArg = imageArg;
        if (imageArg.getDefaultBitmap() != null) {
            overlay.setBitmap(imageArg.getDefaultBitmap());
        }

        String url = imageArg.getUrl();
        if (StringUtils.isNotEmpty(url)) {
            setVisibility(VISIBLE);
            loadImage(url);
        } else {
            ToastUtil.show(context, R.string.error_invalid_image_path);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only real changes notify the listener and animate; repeating the current visibility does
        // nothing.
        if (visibility == getVisibility()) {
            return;
        }
        super.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
        // No animation runs before the first setImageURL. Pivots are relative to the view itself,
        // so getPointX and getPointY are fractions of its width and height. Hiding shrinks the
        // view from full size to nothing, and showing grows it back.
        if (imageArg != null) {
            Animation ani = null;
            if (visibility != VISIBLE) {
                ani = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF,
                        imageArg.getPointX(), Animation.RELATIVE_TO_SELF, imageArg.getPointY());
                ani.setDuration(300);
                ani.setAnimationListener(this);
            } else {
                ani = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                        imageArg.getPointX(), Animation.RELATIVE_TO_SELF, imageArg.getPointY());
                ani.setDuration(300);
                ani.setAnimationListener(this);
            }
            startAnimation(ani);
        }
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Bound to the main looper, so messages sent to it are handled on the UI thread by
     * ImageLoadHandler.
     */
    Handler handler = new ImageLoadHandler(this, Looper.getMainLooper());

    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

}
