/*
 * Builds a one- or two-button alert dialog with a title and either a scrollable message or a
 * caller-supplied layout, and slides it in with two Rebound springs. The constructors only store
 * the text, the layout and the button mode. onCreate inflates the views, applies those values,
 * measures the content and sizes the window, so any method that touches a view needs onCreate to
 * have run first, normally through show. show then calls popAnimation, and the springs call
 * setPopAnimationProgress and setAlphaProgress on each frame to move and fade the content. Button
 * taps go through onClick to the stored DialogInterface listeners, which are dropped once the
 * dialog leaves its window.
 */
package com.obbelix.bangbang.comm.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.res.R;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.ViewUtil;

@SuppressLint("InflateParams")
public class CommObbelixDialog extends Dialog implements View.OnClickListener {
    private FrameLayout dismissRoot;
    private TextView titleView;
    private TextView messageView;
    private Button rightButton;
    private Button leftButton;
    private OnClickListener rightListener;
    private OnClickListener leftListener;
    /**
     * When true, onCreate hides the left button and its divider; showSingleButton changes this
     * after creation.
     */
    private boolean singleButton = false;
    // When set, a button press closes the dialog before its listener runs.
    private boolean autoDismiss = false;
    /**
     * onCreate applies leftPositive and rightPositive through their setters, so by default the
     * right button gets the positive style and the left button the other style.
     */
    private boolean leftPositive = false;
    private boolean rightPositive = true;
    private View contentView;
    private View customView;
    /**
     * Zero means no custom layout. Any other value is inflated into the custom container in
     * onCreate and replaces the message.
     */
    private int customLayoutRes = 0;
    private String title;
    private String message;

    /**
     * Set by initSprings from the measured content height; the pop animation slides the content
     * between these distances and its laid-out position.
     */
    private int topOffset;
    private int bottomOffset;
    private SpringSystem springSystem;
    private Spring popSpring;
    private Spring alphaSpring;

    /**
     * Picks the direction of both progress mappings: true while appearing, false while
     * disappearing.
     */
    private boolean popVisible = true;
    /**
     * Used by the button style setters to look up colours and drawables.
     */
    private Context appContext;

    public CommObbelixDialog(Context context, String title, int layoutRes, boolean single) {
        // Cancelable is true, so the back key closes the dialog; no cancel listener is set.
        super(context, true, (android.content.DialogInterface.OnCancelListener) null);
        this.title = title;
        customLayoutRes = layoutRes;
        singleButton = single;
        appContext = context.getApplicationContext();
    }

    public CommObbelixDialog(Context context, String title, String message, boolean single) {
        super(context, true, (android.content.DialogInterface.OnCancelListener) null);
        this.title = title;
        this.message = message;
        singleButton = single;
        appContext = context.getApplicationContext();
    }

    /**
     * Height always fills the screen and the window is centred. In landscape the width is the
     * value ScreenUtils.getScreenHeight returns instead of the full window width.
     */
    private void adjustWindowLayout() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());

        if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = ScreenUtils.getScreenHeight(getContext());
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    /**
     * Creates the pop spring, which bounces, and the fade spring, which has no bounce and is
     * faster. Each spring forwards its current value to the matching progress setter. The method
     * then measures contentView with no size limits, so it must run after setContentView.
     */
    private void initSprings() {
        // Create a system to run the physics loop for a set of springs.
        springSystem = SpringSystem.create();

        // Add a spring to the system.
        popSpring = springSystem.createSpring()
                .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(5, 5))
                .addListener(new SimpleSpringListener() {

                    @Override
                    public void onSpringUpdate(Spring spring) {
                        // Use the current spring value to animate View
                        float mappedValue = (float) spring.getCurrentValue();
                        setPopAnimationProgress(mappedValue);
                    }
                });
        alphaSpring = springSystem.createSpring()
                .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0, 8))
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        // Use the current spring value to animate View
                        float mappedValue = (float) spring.getCurrentValue();
                        setAlphaProgress(mappedValue);
                    }
                });

        // Measure offset values
        int contentHeight = ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.getStatusHeight(getContext());
        int measureSpecW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measureSpecH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(measureSpecW, measureSpecH);
        int viewHeight = contentView.getMeasuredHeight();
        // The content is treated as centred in the area below the status bar. With 1800 px of area
        // and a 600 px view, topOffset is 600 and bottomOffset is 1200, so a shift of -1200 puts
        // the view's bottom edge at the top of that area.
        topOffset = (contentHeight - viewHeight) / 2;
        bottomOffset = topOffset + viewHeight;
    }

    /**
     * Closes the dialog at once through Dialog.dismiss; setAlphaProgress calls this when the
     * fade-out ends.
     */
    public void dismiss(boolean animation) {
        super.dismiss();
    }

    public FrameLayout getCustomLayoutContainer() {
        // Looks the container up again on each call instead of keeping a reference.
        return (FrameLayout) findViewById(R.id.comm_custom_layout_container);
    }

    public View getCustomView() {
        // Null unless the dialog was built with a layout resource and onCreate has run.
        return customView;
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public String getLeftButtonText() {
        return leftButton.getText().toString();
    }

    public Button getRightButton() {
        return rightButton;
    }

    public String getRightButtonText() {
        return rightButton.getText().toString();
    }

    public void hideMessageView() {
        messageView.setVisibility(View.GONE);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The right button passes which 1 and the left passes 0. With a listener set and no auto
        // dismiss, the dialog stays open until the listener dismisses it; without one, the tap
        // only dismisses. The root also lands here but matches neither id.
        int id = v.getId();
        if (autoDismiss && (id == R.id.comm_dialog_right_btn || id == R.id.comm_dialog_left_btn)) {
            this.dismiss();
        }
        if (id == R.id.comm_dialog_right_btn) {
            if (rightListener != null) {
                rightListener.onClick(this, 1);
            } else if (!autoDismiss) {
                this.dismiss();
            }
        } else if (id == R.id.comm_dialog_left_btn) {
            if (leftListener != null) {
                leftListener.onClick(this, 0);
            } else if (!autoDismiss) {
                this.dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background, so only the inflated layout draws.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        contentView = LayoutInflater.from(getContext()).inflate(R.layout.comm_view_dialog_alert, null);
        setContentView(contentView);

        // The root gets this dialog as its click listener, and there it matches no button id, so a
        // tap on the root does nothing until setDialogDismiss replaces the listener.
        View rootView = findViewById(R.id.comm_dialog_root);
        rootView.setOnClickListener(this);
        dismissRoot = (FrameLayout) findViewById(R.id.comm_dialog_root);

        titleView = (TextView) findViewById(R.id.comm_dialog_title);
        messageView = (TextView) findViewById(R.id.comm_dialog_message);
        // Lets a long message scroll inside its own TextView.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

        if (customLayoutRes != 0) {
            customView = LayoutInflater.from(getContext()).inflate(customLayoutRes, null);
            FrameLayout container = (FrameLayout) findViewById(R.id.comm_custom_layout_container);
            container.addView(customView);
            messageView.setVisibility(View.GONE);
        }

        // An empty title and a null message both leave the layout's default text in place.
        if (!TextUtils.isEmpty(title)) titleView.setText(title);
        if (message != null) messageView.setText(message);

        rightButton = (Button) findViewById(R.id.comm_dialog_right_btn);
        rightButton.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.comm_dialog_left_btn);
        leftButton.setOnClickListener(this);

        if (singleButton) {
            leftButton.setVisibility(View.GONE);
            findViewById(R.id.comm_divider_view).setVisibility(View.GONE);
        }

        // initSprings measures contentView, so it follows setContentView and the view setup. The
        // button styles come last because the buttons are only looked up above.
        initSprings();
        adjustWindowLayout();

        setLeftButtonPositive(leftPositive);
        setRightButtonPositive(rightPositive);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        rightListener = null;
        leftListener = null;
    }

    /**
     * Restarts both springs from fixed values. Appearing, pop runs from 0 to 1 and fade from 1 to
     * 0, which becomes a slide down from above with a fade-in. Disappearing, pop runs from 1 to 0
     * and fade again from 1 to 0, now read directly as alpha, which ends in dismiss(false).
     */
    public void popAnimation(boolean appear) {
        popVisible = appear;

        popSpring.setCurrentValue(appear ? 0.0f : 1.0f);
        popSpring.setEndValue(appear ? 1.0f : 0.0f);
        alphaSpring.setCurrentValue(1.0f);
        alphaSpring.setEndValue(0.0f);
    }

    public void setAlphaProgress(float progress) {
        // Appearing, progress falling from 1 to 0 gives alpha rising from 0 to 1. Disappearing,
        // alpha follows progress down, and below 0.01 the dialog is closed.
        ViewHelper.setAlpha(contentView, popVisible ? 1 - progress : progress);
        if (!popVisible && progress < 0.01) {
            dismiss(false);
        }
    }

    /**
     * Replaces the root's click listener, which was this dialog's onClick, with one that runs the
     * callback if there is one and then closes the dialog. Needs onCreate to have run.
     */
    public void setDialogDismiss(final OnEventBack listener) {
        dismissRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.setOnEventBack();
                }
                dismiss();
            }
        });

    }

    public void setDrawableBottom(int res) {
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, res);
    }

    public void setDrawableTop(int res) {
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
    }

    public void setLeftButtonClickcable(boolean clickable) {
        leftButton.setEnabled(clickable);
    }

    /**
     * Positive uses the comm_bg_btn background with button_text_normal_1, and otherwise
     * comm_bg_btn4 with te_text_segment_1. Needs leftButton, so call it only after onCreate.
     */
    public void setLeftButtonPositive(boolean positive) {
        if (positive) {
            leftButton.setTextColor(appContext.getResources().getColor(R.color.button_text_normal_1));
            ViewUtil.setBackground(leftButton, appContext.getResources().getDrawable(R.drawable.comm_bg_btn));
        } else {
            leftButton.setTextColor(appContext.getResources().getColor(R.color.te_text_segment_1));
            ViewUtil.setBackground(leftButton, appContext.getResources().getDrawable(R.drawable.comm_bg_btn4));
        }
        leftPositive = positive;
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setLeftListener(OnClickListener listener) {
        leftListener = listener;
    }

    /**
     * The listener gets the pressed button.
     */
    public void setLeftListener(final View.OnClickListener listener) {
        // Adapts a view listener: the wrapper ignores which and passes leftButton as the clicked
        // view.
        setLeftListener(new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(leftButton);
            }
        });
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public void setPopAnimationProgress(float progress) {
        float min;
        float max;

        // Appearing, progress 0 maps to -bottomOffset and 1 maps to 0, so the content drops in
        // from above. Disappearing, progress 1 maps to 0 and 0 maps to topOffset, so the content
        // slides down. With bottomOffset 1200, appearing at progress 0.5 gives -600.
        min = popVisible ? -bottomOffset : topOffset;
        max = popVisible ? 0 : 0;
        float pos = transition(progress, min, max);
        ViewHelper.setTranslationY(contentView, pos);
    }

    public void setRightButtonClickcable(boolean clickable) {
        rightButton.setEnabled(clickable);
    }

    public void setRightButtonPositive(boolean positive) {
        if (positive) {
            rightButton.setTextColor(appContext.getResources().getColor(R.color.button_text_normal_1));
            ViewUtil.setBackground(rightButton, appContext.getResources().getDrawable(R.drawable.comm_bg_btn));
        } else {
            rightButton.setTextColor(appContext.getResources().getColor(R.color.te_text_segment_1));
            ViewUtil.setBackground(rightButton, appContext.getResources().getDrawable(R.drawable.comm_bg_btn4));
        }
        rightPositive = positive;
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setRightListener(OnClickListener listener) {
        rightListener = listener;
    }

    public void setRightListener(final View.OnClickListener listener) {
        setRightListener(new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(rightButton);
            }
        });
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setTitleViewPadding(int left, int top, int right, int bottom) {
        titleView.setPadding(left, top, right, bottom);
    }

    @Override
    public void show() {
        super.show();
        popAnimation(true);
    }

    /**
     * Also toggles the divider; call it only after onCreate.
     */
    public void showSingleButton(boolean single) {
        singleButton = single;
        leftButton.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        findViewById(R.id.comm_divider_view).setVisibility(singleButton ? View.GONE : View.VISIBLE);
    }

    public void showTitle() {
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Maps progress linearly from 0..1 onto min..max. Spring overshoot beyond 1 or below 0
     * extrapolates past the range, which gives the bounce.
     */
    public float transition(float progress, float min, float max) {
        return (float) SpringUtil.mapValueFromRangeToRange(progress, 0, 1, min, max);
    }

    /**
     * Callback for setDialogDismiss, run before the dialog closes on a tap on the root.
     */
    public interface OnEventBack {
        void setOnEventBack();
    }
}
