/*
 * Shows a modal picture dialog with a top image, a title, a message and one or two buttons,
 * animated by two Rebound springs. onCreate inflates and wires the layout, measures the content to
 * work out the slide offsets, and sizes the window, so every method that touches a view needs
 * onCreate to have run first. show() starts the enter animation. The overridden dismiss() only
 * starts the exit animation, and the fade spring's listener performs the real dismissal once the
 * content has faded out. Button taps go to the left or right DialogInterface listener, or dismiss
 * the dialog when that listener is null.
 */
package com.obbelix.bangbang.comm.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.res.R;
import com.obbelix.bangbang.ResManager;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.ViewUtil;

public class CommObbelixPicDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private Button rightButton;
    private Button leftButton;
    private SignTopRoundView topImageView;

    private String titleText;
    private String messageText;
    private Drawable backgroundDrawable;
    /**
     * singleButton hides the left button and its divider. leftPositive and rightPositive hold the
     * button text colour choice so onCreate can apply it once the buttons exist.
     */
    private boolean singleButton = false;
    private boolean leftPositive = false;
    private boolean rightPositive = true;
    /**
     * Resources and the image loader are taken from this application context rather than from the
     * dialog's own context.
     */
    private Context appContext;

    private DialogInterface.OnClickListener leftListener;
    private DialogInterface.OnClickListener rightListener;

    /**
     * Dialog content view.
     */
    private View contentView;
    /**
     * Pixel distance from the top of the available area to the content when it is vertically
     * centred. hiddenOffset adds the content height, which is the distance that puts the content
     * fully above that position. Both are set in initSprings.
     */
    private int shownOffset;
    private int hiddenOffset;

    /**
     * Direction of the current animation, true while entering and false while leaving.
     * applySlideOffset and applyFade read it to pick their start and end values.
     */
    private boolean isShown = true;

    /**
     * slideSpring drives translationY and fadeSpring drives alpha. Both are created in initSprings
     * during onCreate.
     */
    private SpringSystem springSystem;
    private Spring slideSpring;
    private Spring fadeSpring;

    public CommObbelixPicDialog(Context context, Drawable backgroundDrawable, String title, String message,
                              boolean singleButton) {
        // The dialog is cancelable and has no cancel listener.
        super(context, true, (android.content.DialogInterface.OnCancelListener) null);
        this.titleText = title;
        this.messageText = message;
        this.backgroundDrawable = backgroundDrawable;
        this.singleButton = singleButton;
        this.appContext = context.getApplicationContext();
    }

    /**
     * Loads url into the top image through ObbelixImageLoader, passing comm_pic_dialog_topiv_shape
     * as the drawable argument. topImageView is only assigned in onCreate, so call this after the
     * dialog has been created.
     */
    public void changeTopView(String url) {
        ObbelixImageLoader.getInstance(appContext).displayImage(url, topImageView,
                ResManager.drawable.comm_pic_dialog_topiv_shape);
    }

    /**
     * Linear map of a spring value, where 0 gives from and 1 gives to. For example, progress 0.5
     * from -1200 to 0 gives -600.
     */
    private float interpolate(float progress, float from, float to) {
        return (float) SpringUtil.mapValueFromRangeToRange(progress, 0, 1, from, to);
    }

    private void adjustWindow() {

        // Copies the current window attributes so that only width, height and gravity change.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());

        // In landscape the width is the value ScreenUtils.getScreenHeight returns, which keeps the
        // dialog narrower than the landscape screen. In portrait the width is the full screen.
        // Height always fills the screen, and the slide offsets are measured against that area.
        if (getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            params.width = ScreenUtils.getScreenHeight(getContext());
        } else {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    private void applySlideOffset(float progress) {
        // On entry progress runs from 0 to 1, so translation goes from -hiddenOffset up to 0. On
        // exit progress runs from 1 to 0, so translation goes from 0 to shownOffset and the
        // content moves down. With shownOffset 600 and hiddenOffset 1200, entry at progress 0.25
        // gives -900 and exit at 0.5 gives 300.
        final float slideMin = (isShown ? -hiddenOffset : shownOffset);
        final float slide = interpolate(progress, slideMin, 0f);
        ViewHelper.setTranslationY(contentView, slide);
    }

    private void animateVisibility(boolean visible) {
        // isShown must change before the springs move, because both update listeners read it to
        // choose a direction.
        isShown = visible;
        // Setting the current value first restarts the slide from its starting point, even if an
        // earlier animation was still running.
        slideSpring.setCurrentValue(visible ? 0 : 1);
        slideSpring.setEndValue(visible ? 1 : 0);

        // The fade always runs from 1 to 0. applyFade turns that into alpha rising on show and
        // falling on hide.
        fadeSpring.setCurrentValue(1.0f);
        fadeSpring.setEndValue(0.0f);
    }

    private void initSprings() {
        springSystem = SpringSystem.create();
        slideSpring = springSystem.createSpring()
                .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(5, 5))
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        // Spring ticks that arrive after the dialog stops showing are ignored, so
                        // a dismissed dialog's view is not moved.
                        if (isShowing()) {
                            applySlideOffset((float) spring.getCurrentValue());
                        }
                    }
                });

        fadeSpring = springSystem.createSpring()
                .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0, 8))
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        if (isShowing()) {
                            applyFade((float) spring.getCurrentValue());
                        }
                    }
                });

        // Vertical space below the status bar, as reported by ScreenUtils. The offsets are
        // computed within this space.
        final int availableHeight = ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.getStatusHeight(getContext());
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The content is measured with no constraints, giving its natural height. For example,
        // availableHeight 1800 and contentHeight 600 give shownOffset 600 and hiddenOffset 1200.
        contentView.measure(width, height);
        // Offsets for the vertically centered position and the off-screen position
        int contentHeight = contentView.getMeasuredHeight();
        shownOffset = (availableHeight - contentHeight) / 2;
        hiddenOffset = shownOffset + contentHeight;
    }

    private void applyFade(float progress) {
        // While entering, alpha is 1 - progress, so the 1-to-0 fade makes the content appear.
        // While leaving, alpha equals progress and the content fades out.
        ViewHelper.setAlpha(contentView, (isShown ? 1.0f - progress : progress));
        // The animated close ends here. Once an exit fade drops below 0.01, Dialog.dismiss is
        // finally called.
        if (!isShown && progress < 0.01) {
            super.dismiss();
        }
    }


    /**
     * Only starts the exit springs, so isShowing() stays true until applyFade completes the close.
     * onClick also uses this path when a button has no listener.
     */
    @Override
    public void dismiss() {
        animateVisibility(false);
    }

    /**
     * Passing false skips the animation and closes the dialog at once.
     */
    public void dismiss(boolean animate) {
        if (animate) {
            this.dismiss();
        } else {
            super.dismiss();
        }
    }

    public Button getLeftButton() {
        return leftButton;
    }


    public String getLeftButtonText() {
        return leftButton.getText().toString();
    }

    public String getRightButtonText() {
        return rightButton.getText().toString();
    }


    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right button reports 1, the left button 0
        if (id == R.id.comm_pic_dialog_right_btn) {
            if (rightListener != null) {
                rightListener.onClick(CommObbelixPicDialog.this, 1);
            } else {
                this.dismiss();
            }
        } else if (id == R.id.comm_pic_dialog_left_btn) {
            if (leftListener != null) {
                leftListener.onClick(CommObbelixPicDialog.this, 0);
            } else {
                this.dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView. The transparent window background
        // leaves only the inflated layout visible.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        contentView = LayoutInflater.from(getContext()).inflate(R.layout.comm_view_pic_dialog_alert, null);

        setContentView(contentView);

        findViewById(R.id.comm_pic_dialog_root).setOnClickListener(this);
        topImageView = (SignTopRoundView) findViewById(R.id.comm_pic_dialog_bg_iv);
        topImageView.setRadiusAndSpaceSize(appContext.getResources().getDimension(R.dimen.dp6), 0f);

        // A null drawable keeps the background defined in the layout.
        if (backgroundDrawable != null) {
            topImageView.setBackgroundDrawable(backgroundDrawable);
        }

        titleView = (TextView) this.findViewById(R.id.comm_pic_dialog_title);
        messageView = (TextView) this.findViewById(R.id.comm_pic_dialog_message);

        // A null title hides the title view, while an empty string is still set as text. A null or
        // empty message leaves the layout's own message text in place.
        if (titleText == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(titleText);
        }
        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
        }
        rightButton = (Button) this.findViewById(R.id.comm_pic_dialog_right_btn);
        rightButton.setOnClickListener(this);
        leftButton = (Button) this.findViewById(R.id.comm_pic_dialog_left_btn);
        leftButton.setOnClickListener(this);

        ViewUtil.setBackground(rightButton, appContext.getResources().getDrawable(R.drawable
                .comm_pic_dialog_selector));
        ViewUtil.setBackground(leftButton, appContext.getResources().getDrawable(R.drawable
                .comm_pic_dialog_selector));

        // Single-button mode hides the left button together with the divider between the buttons.
        if (singleButton) {
            leftButton.setVisibility(View.GONE);
            findViewById(R.id.comm_pic_divider_view).setVisibility(View.GONE);
        }

        // initSprings measures contentView, so it must come after setContentView and after the
        // texts and visibilities that affect its height.
        initSprings();
        adjustWindow();

        // Applies the stored colour flags to the buttons. By default the right button gets the
        // positive colour and the left button the other colour.
        setLeftButtonPositive(leftPositive);
        setRightButtonPositive(rightPositive);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are cleared on detach, so any later clicks fall back to dismissing the dialog.
        rightListener = null;
        leftListener = null;
    }

    public void setDrawableBottom(int image) {
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, image);
    }

    public void setDrawableTop(int image) {
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0);
    }

    public void setLeftButtonClickcable(boolean clickable) {
        leftButton.setEnabled(clickable);
    }

    /**
     * Positive and non-positive buttons differ only in text colour. The flag is stored as well, so
     * onCreate reapplies it.
     */
    public void setLeftButtonPositive(boolean positive) {
        if (positive)
            leftButton.setTextColor(appContext.getResources().getColor(R.color.button_text_normal_3));
        else
            leftButton.setTextColor(appContext.getResources().getColor(R.color.te_text_segment_1));
        leftPositive = positive;
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setLeftListener(DialogInterface.OnClickListener listener) {
        this.leftListener = listener;
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public void setMessageView(Spanned text) {
        messageView.setText(text);
    }

    public void setMessageView(String text) {
        messageView.setText(text);
    }

    public void setRightButtonClickcable(boolean clickable) {
        rightButton.setEnabled(clickable);
    }

    public void setRightButtonPositive(boolean positive) {
        if (positive)
            rightButton.setTextColor(appContext.getResources().getColor(R.color.button_text_normal_3));
        else
            rightButton.setTextColor(appContext.getResources().getColor(R.color.te_text_segment_1));
        rightPositive = positive;
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setRightListener(DialogInterface.OnClickListener listener) {
        this.rightListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // The window is shown first, then the springs slide the content in from above while fading
        // it in.
        animateVisibility(true);
    }

    /**
     * Runtime counterpart of the constructor flag. It updates the left button and divider together
     * and needs the views from onCreate.
     */
    public void showSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        leftButton.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        findViewById(R.id.comm_pic_divider_view).setVisibility(singleButton ? View.GONE : View.VISIBLE);
    }

    public void showTitle() {
        titleView.setVisibility(View.VISIBLE);
    }
}
