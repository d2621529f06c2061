/*
 * Builds the bottom control panel of a camera screen: the mode labels for live, search and trans,
 * the shutter, cancel and album buttons, a row of labels that slides sideways, and a scan cover
 * view. Taps and touches are forwarded to a single OnCameraBottomPanelListener. setPanelStatus
 * picks the mode. In modes 0 and 1 the shutter fires on a click. In mode 2 both the shutter and
 * the cover get a touch listener, so press and release change their look and are passed on through
 * onPanelTouch. Animations use the nineoldandroids animators, and slidePanelText tells the
 * listener it is done after a fixed delay.
 */
package com.obbelix.bangbang.camera.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.resource.R;

public class CameraBottomPanelLayout extends RelativeLayout implements View.OnClickListener,
        View.OnTouchListener {

    private TextView liveTextView;
    private TextView searchTextView;
    private TextView transTextView;
    private TextView takeTextView;
    private ImageView takeButton;
    private ImageView cancelButton;
    private ImageView albumButton;
    private LinearLayout textLayout;
    private View scanCoverView;
    private OnCameraBottomPanelListener listener;
    private Context context;

    public CameraBottomPanelLayout(Context context) {
        super(context);
        initViews(context);
    }

    public CameraBottomPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CameraBottomPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Plays the shutter's frame animation once: the forward one when action is 0, the reverse one
     * for any other value. After 500 ms it puts back a static selector. Modes 0 and 1 get the
     * search selector and every other mode gets the scan selector. For example, panelMode 2 with
     * action 1 plays the reverse frames, then shows camera_scan_btn_selector.
     */
    private void animateButton(final int panelMode, int action, final ImageView button) {
        button.clearAnimation();
        if (action == 0) {
            button.setBackgroundResource(R.drawable.camera_start_take_btn_anim);
        } else {
            button.setBackgroundResource(R.drawable.camera_start_take_btn_reverse_anim);
        }
        // The cast only holds while both animation resources are AnimationDrawable; any other
        // drawable type throws ClassCastException here.
        AnimationDrawable btnAnimation = (AnimationDrawable) button.getBackground();
        btnAnimation.setOneShot(true);
        btnAnimation.start();
        // The 500 ms delay is fixed and does not depend on the frame durations inside the
        // animation resources.
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (panelMode != 0 && panelMode != 1) {
                    button.setBackgroundResource(R.drawable.camera_scan_btn_selector);
                } else {
                    button.setBackgroundResource(R.drawable.camera_search_btn_selector);
                }
            }
        }, 500L);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflating with this as the root attaches the layout's children to this view, so
        // findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.camera_view_bottom_panel_layout, this);
        liveTextView = (TextView) findViewById(R.id.camera_control_panel_live_tv);
        searchTextView = (TextView) findViewById(R.id.camera_control_panel_search_tv);
        transTextView = (TextView) findViewById(R.id.camera_control_panel_trans_tv);
        takeButton = (ImageView) findViewById(R.id.camera_control_panel_take);
        cancelButton = (ImageView) findViewById(R.id.camera_control_panel_cancel);
        albumButton = (ImageView) findViewById(R.id.camera_control_panel_album);
        takeTextView = (TextView) findViewById(R.id.camera_control_panel_take_tv);
        textLayout = (LinearLayout) findViewById(R.id.camera_control_panel_tv_layout);
        scanCoverView = findViewById(R.id.camera_scan_force_cover);
        // The shutter and the scan cover are not wired here; setPanelStatus wires them, so shutter
        // taps reach onClick only after it has run with mode 0 or 1.
        liveTextView.setOnClickListener(this);
        searchTextView.setOnClickListener(this);
        transTextView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
    }

    private void fadeView(final View view, final boolean isAppearing) {
        // Acts only when the visibility has to change: showing a view that is not VISIBLE, or
        // hiding one that is. Any other call does nothing, so a repeated call does not restart the
        // fade.
        if (view != null && ((view.getVisibility() != View.VISIBLE && isAppearing) || (view
                .getVisibility() == View.VISIBLE && !isAppearing))) {
            // The view is made VISIBLE before either fade, because a fade-out has to stay on
            // screen while its alpha drops.
            view.setVisibility(View.VISIBLE);
            ObjectAnimator alpha = null;
            if (isAppearing) {
                alpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
            } else {
                alpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
            }
            alpha.setDuration(500);
            alpha.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    view.clearAnimation();
                    // A finished fade-out ends as GONE rather than INVISIBLE, so the view also
                    // gives up its layout space.
                    view.setVisibility((isAppearing ? VISIBLE : GONE));
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationStart(Animator arg0) {
                }
            });
            alpha.start();
        }
    }

    /**
     * 更新按钮样式
     */
    public void rotateButtons(int orientation, int preOrientation) {
        rotateView(cancelButton, orientation, preOrientation);
        rotateView(takeButton, orientation, preOrientation);
        rotateView(albumButton, orientation, preOrientation);
    }

    /**
     * 滑动模式切换文案
     */
    public void slidePanelText(int dir, int panelMode, int duration, int distance) {
        // The distance arrives in dp and goes through APPUtil.dpToPx before it is used as a pixel
        // translation.
        int distancePx = APPUtil.dpToPx(context, distance);
        ObjectAnimator animator = null;
        // In mode 1 the labels slide from an offset back to 0. In other modes they slide from 0
        // out to the offset. The sign follows the direction. For example, dir 0 with mode 2
        // animates translationX from 0 to -distancePx, and dir 1 with mode 1 animates it from
        // -distancePx to 0.
        if (dir == 0) {// 向左
            if (panelMode == 1) {// 搜题模式。
                animator = ObjectAnimator.ofFloat(textLayout, "translationX", distancePx, 0);
            } else {
                animator = ObjectAnimator.ofFloat(textLayout, "translationX", 0, -distancePx);
            }
        } else {// 向右
            if (panelMode == 1) {
                animator = ObjectAnimator.ofFloat(textLayout, "translationX", -distancePx, 0);
            } else {
                animator = ObjectAnimator.ofFloat(textLayout, "translationX", 0, distancePx);
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        set.setDuration(duration);
        set.start();
        // onAnimationDone fires 500 ms after the start, whatever the duration argument is. With a
        // longer duration it fires while the slide is still running.
        textLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAnimationDone();
                }
            }
        }, 500l);
    }

    /**
     * Animates the rotation property from orientation to preOrientation over 300 ms, so the view
     * ends at preOrientation. For example, (90, 0) turns the view from 90 degrees back to 0. A
     * null view is skipped.
     */
    public void rotateView(View view, int orientation, int preOrientation) {
        if (view != null) {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "rotation", orientation,
                    preOrientation);
            alpha.setDuration(300);
            alpha.start();
        }
    }

    public void setAlbumVisible(boolean isVisible) {
        fadeView(albumButton, isVisible);
    }

    public void animateTakeButton(int panelMode, int buttonMode) {
        animateButton(panelMode, buttonMode, takeButton);
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap is ignored. Taps that ViewUtil.isFastDoubleClick(1000)
        // reports are dropped before dispatch.
        if (listener == null) {
            return;
        }
        if (ViewUtil.isFastDoubleClick(1000)) {
            return;
        }
        int vId = v.getId();
        if (vId == R.id.camera_control_panel_take) {
            listener.onTakeClick();
        } else if (vId == R.id.camera_control_panel_album) {
            listener.onAlbumClick();
        } else if (vId == R.id.camera_control_panel_cancel) {
            listener.onCancelClick();
        } else if (vId == R.id.camera_control_panel_live_tv) {
            listener.onLiveClick();
        } else if (vId == R.id.camera_control_panel_search_tv) {
            listener.onSearchClick();
        } else if (vId == R.id.camera_control_panel_trans_tv) {
            listener.onTransClick();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This handler only receives events in mode 2, where setPanelStatus attaches it to the
        // shutter and the cover. A press shows the selected shutter image and tints the cover. A
        // release restores the unselected image and clears the tint with 0x0, which is fully
        // transparent.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setTakeCameraViewBg(getResources().getDrawable(R.mipmap.camera_scan_btn_selected));
            scanCoverView.setBackgroundColor(Color.parseColor("#33279cff"));
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            setTakeCameraViewBg(getResources().getDrawable(R.mipmap.camera_scan_btn_unselected));
            scanCoverView.setBackgroundColor(0x0);
        }
        // The listener's result decides whether the event is consumed. With no listener the event
        // is always consumed.
        return listener != null ? listener.onPanelTouch(v, event) : true;
    }

    public void setOnCameraBottomPanelListener(OnCameraBottomPanelListener listener) {
        this.listener = listener;
    }

    public void setPanelStatus(int panelMode) {
        // Each mode colours its own label with te_text_segment_1 and the other two with
        // te_text_note_1. Only mode 0 also forces the album button visible; mode 1 leaves it as it
        // was. Values other than 0, 1 and 2 change nothing.
        switch (panelMode) {
            case 0: {
                liveTextView.setTextColor(getResources()
                        .getColor(R.color.te_text_segment_1));
                searchTextView.setTextColor(getResources()
                        .getColor(R.color.te_text_note_1));
                transTextView.setTextColor(getResources()
                        .getColor(R.color.te_text_note_1));
                takeButton.setOnClickListener(this);// 重置触摸事件，实现点按拍照功能
                takeButton.setOnTouchListener(null);
                takeTextView.setVisibility(View.GONE);
                albumButton.setVisibility(View.VISIBLE);
                scanCoverView.setOnTouchListener(null);
                break;
            }
            case 1: {
                liveTextView.setTextColor(getResources()
                        .getColor(R.color.te_text_note_1));
                searchTextView.setTextColor(getResources()
                        .getColor(R.color.te_text_segment_1));
                transTextView.setTextColor(getResources()
                        .getColor(R.color.te_text_note_1));
                takeButton.setOnClickListener(this);// 重置触摸事件，实现点按拍照功能
                takeButton.setOnTouchListener(null);
                takeTextView.setVisibility(View.GONE);
                scanCoverView.setOnTouchListener(null);
                break;
            }
            case 2: {
                liveTextView.setTextColor(getResources()
                        .getColor(R.color.te_text_note_1));
                searchTextView.setTextColor(getResources()
                        .getColor(R.color.te_text_note_1));
                transTextView.setTextColor(getResources()
                        .getColor(R.color.te_text_segment_1));
                takeButton.setOnClickListener(null);// 重置触摸事件，实现触摸快门功能
                takeButton.setOnTouchListener(this);
                takeTextView.setVisibility(View.VISIBLE);
                // The cover also receives the touch handler, so presses on it act like presses on
                // the shutter.
                scanCoverView.setOnTouchListener(this);
                break;
            }
        }
    }

    /**
     * Expects one of the View visibility constants, which is passed straight to the label row.
     */
    public void setPanelTextLayoutVisable(int visibility) {
        textLayout.setVisibility(visibility);
    }

    public void setScanCoverViewBgColor(int color) {
        scanCoverView.setBackgroundColor(color);
    }

    public void setTakeCameraViewBg(Drawable drawable) {
        takeButton.setBackgroundDrawable(drawable);
    }

    public interface OnCameraBottomPanelListener {
        /**
         * 实时翻译模式
         */
        public void onLiveClick();

        /**
         * 搜题模式
         */
        public void onSearchClick();

        /**
         * 翻译模式
         */
        public void onTransClick();

        /**
         * 快门键
         */
        public void onTakeClick();

        /**
         * 找相册
         */
        public void onAlbumClick();

        /**
         * 取消按钮
         */
        public void onCancelClick();

        /**
         * The value returned here is what onTouch returns, so true consumes the touch.
         */
        public boolean onPanelTouch(View v, MotionEvent event);


        /**
         * Called 500 ms after each slidePanelText call starts.
         */
        public void onAnimationDone();
    }

}
