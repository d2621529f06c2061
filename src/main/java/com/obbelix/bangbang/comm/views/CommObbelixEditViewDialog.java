/*
 * Shows a text-entry dialog with one confirm button that stays disabled while the field is empty,
 * using the same slide-and-fade spring animation and window sizing as the alert dialog. The
 * constructor stores the hint and the length limit. onCreate inflates the layout, wires the
 * button, registers the dialog as the field's TextWatcher, applies the hint and the filter, then
 * measures the content and sizes the window. show starts popAnimation, and the springs drive
 * setPopAnimationProgress and setAlphaProgress on each frame. A confirm tap goes to the stored
 * listener, or closes the dialog when there is none.
 */
package com.obbelix.bangbang.comm.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.res.R;
import com.obbelix.bangbang.ResManager;
import com.obbelix.comm.ScreenUtils;

@SuppressLint("InflateParams")
public class CommObbelixEditViewDialog extends Dialog implements TextWatcher, View.OnClickListener {
    private FrameLayout dismissRoot;
    private Button confirmButton;
    private CommEditTextView editText;
    private OnClickListener confirmListener;
    /**
     * Zero means no length filter; any other value becomes a LengthFilter in onCreate.
     */
    private int maxLength;
    private String hint;
    private View contentView;

    private int topOffset;
    private int bottomOffset;
    private SpringSystem springSystem;
    private Spring popSpring;
    private Spring alphaSpring;

    private boolean popVisible = true;
    private Context appContext;

    public CommObbelixEditViewDialog(Context context, String hint, int maxLength) {
        super(context, true, (android.content.DialogInterface.OnCancelListener) null);
        this.hint = hint;
        this.maxLength = maxLength;
        appContext = context.getApplicationContext();
    }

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
     * Measures contentView, so it must run after setContentView. A 500 px view in 1700 px of area
     * gives topOffset 600 and bottomOffset 1100.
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
        topOffset = (contentHeight - viewHeight) / 2;
        bottomOffset = topOffset + viewHeight;
    }

    /**
     * Keeps confirm enabled only while the field holds at least one character, so clearing the
     * text disables it again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            setConfirmButtonClickcable(false);
        } else {
            setConfirmButtonClickcable(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Closes the dialog at once; setAlphaProgress calls it when the fade-out ends.
     */
    public void dismiss(boolean animation) {
        super.dismiss();
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    public String getConfirmButtonText() {
        return confirmButton.getText().toString();
    }

    public String getEditTextContent() {
        return editText.getText().toString();
    }

    /**
     * Only the confirm button is handled. The root also routes here but matches nothing. A
     * listener that has been set receives which 0 and must close the dialog itself.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.comm_dialog_confirm_btn) {
            if (confirmListener != null) {
                confirmListener.onClick(this, 0);
            } else {
                this.dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android refuses feature requests once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.comm_view_dialog_editview, null);
        setContentView(contentView);

        View rootView = findViewById(R.id.comm_dialog_root);
        rootView.setOnClickListener(this);
        dismissRoot = (FrameLayout) findViewById(R.id.comm_dialog_root);

        editText = (CommEditTextView) findViewById(R.id.comp_dialog_edt_content);
        confirmButton = (Button) findViewById(R.id.comm_dialog_confirm_btn);
        confirmButton.setOnClickListener(this);
        confirmButton.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.drawable.comm_bg_btn));
        // Starts disabled because the field starts empty, and afterTextChanged only runs on a
        // later edit.
        setConfirmButtonClickcable(false);

        editText.addTextChangedListener(this);
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
        if (maxLength != 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        initSprings();
        adjustWindowLayout();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The confirm listener is dropped when the window goes away, so it must be set again
        // before the dialog is shown again.
        confirmListener = null;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Appearing, pop runs from 0 to 1, sliding the content from -bottomOffset to 0, while fade
     * runs from 1 to 0 and the content fades in. Disappearing slides it toward topOffset while it
     * fades out, and the dialog then closes.
     */
    public void popAnimation(boolean appear) {
        popVisible = appear;

        popSpring.setCurrentValue(appear ? 0.0f : 1.0f);
        popSpring.setEndValue(appear ? 1.0f : 0.0f);
        alphaSpring.setCurrentValue(1.0f);
        alphaSpring.setEndValue(0.0f);
    }

    public void setAlphaProgress(float progress) {
        ViewHelper.setAlpha(contentView, popVisible ? 1 - progress : progress);

        // Once the disappearing fade drops below 0.01, the nearly invisible dialog is closed.
        if (!popVisible && progress < 0.01) {
            dismiss(false);
        }
    }

    public void setConfirmButtonBackground(int drawable) {
        Drawable d = getContext().getResources().getDrawable(drawable);
        confirmButton.setBackgroundDrawable(d);
    }

    public void setConfirmButtonClickcable(boolean clickcable) {
        confirmButton.setEnabled(clickcable);
    }

    public void setConfirmButtonText(String title) {
        confirmButton.setText(title);
    }

    public void setConfurmListener(OnClickListener listener) {
        confirmListener = listener;
    }

    /**
     * Replaces this dialog's onClick on the root, so a tap on the root runs the callback if there
     * is one and then closes the dialog. Needs onCreate to have run.
     */
    public void setDialogDismiss(final OnEventBack listener) {
        dismissRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.setOnEventBack();
                }
                CommObbelixEditViewDialog.this.dismiss();
            }
        });

    }

    public void setPopAnimationProgress(float progress) {
        float min;
        float max;

        // Appearing maps progress 0..1 onto -bottomOffset..0; disappearing maps progress 0 to
        // topOffset. With bottomOffset 1100, progress 0.5 gives -550.
        min = popVisible ? -bottomOffset : topOffset;
        max = popVisible ? 0 : 0;
        float pos = transition(progress, min, max);
        ViewHelper.setTranslationY(contentView, pos);
    }

    @Override
    public void show() {
        super.show();
        popAnimation(true);
    }

    public interface OnEventBack {
        void setOnEventBack();
    }

    /**
     * Linear map of 0..1 onto min..max with no clamping, so spring overshoot produces the bounce.
     */
    public float transition(float progress, float min, float max) {
        return (float) SpringUtil.mapValueFromRangeToRange(progress, 0, 1, min, max);
    }

}
