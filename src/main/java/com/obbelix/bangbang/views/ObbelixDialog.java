/*
 * Shows a themed alert dialog with a right (positive) button and an optional left (negative)
 * button, and animates its content sliding and fading in on show and out on dismiss. onCreate
 * inflates the alert layout, wires both buttons to onClick, and measures the filled content in
 * initSprings to derive the slide offsets; it then sizes the window and applies the skin. show
 * starts the enter animation through animateSlide(true). The overridden dismiss only starts the
 * exit animation; the window closes through finishDismiss(false) once updateAlpha is given a value
 * below 0.01. Skin colors and backgrounds are kept in fields so either button can be restyled as
 * selected or unselected after onCreate.
 */
package com.obbelix.bangbang.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.util.ButtonStyler;
import com.obbelix.util.ScreenUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;

import java.util.List;

/**
 * Alert dialog with a title, a message or custom layout, and one or two buttons.
 */
public class ObbelixDialog extends Dialog implements View.OnClickListener
{

    /**
     * Used as the inflater context and as the source of the current orientation.
     */
    private Activity activity;
    private String title;
    private String message;

    private TextView titleView;
    private TextView messageView;

    /**
     * Inflated alert layout; it is measured in initSprings and is the view that gets translated
     * and faded.
     */
    private View rootView;

    private Button positiveButton;
    private Button negativeButton;

    /**
     * A null listener means a press closes the dialog, unless auto dismiss already did.
     */
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * Created in initSprings during onCreate, so animateSlide, show and dismiss need onCreate to
     * have run first.
     */
    private SpringSystem springSystem;
    private Spring slideSpring;
    private Spring alphaSpring;

    /**
     * Zero means no custom layout, so the message view stays in use.
     */
    private int customLayoutRes = 0;
    private View customView;
    /**
     * Written by animateSlide and read by updateSlide and updateAlpha to choose the direction of
     * the shared springs.
     */
    private boolean animatingIn = true;
    /**
     * Pixel offsets computed once in initSprings from the measured content height.
     */
    private int hiddenOffset;
    private int shownOffset;
    private boolean singleButtonMode = false;
    /**
     * When set, a button press closes the dialog before its listener runs.
     */
    private boolean autoDismiss = false;
    /**
     * Remembered so applyTheme can restyle both buttons after loading skin values; by default only
     * the positive button looks selected.
     */
    private boolean negativeSelected = false;
    private boolean positiveSelected = true;

    /**
     * Filled by applyTheme; they stay 0 or null until then.
     */
    private int negativeTextColor;
    private int positiveTextColor;
    private Drawable negativeBackground;
    private Drawable positiveBackground;

    public ObbelixDialog(Activity activity, String title,
            int custLayout,
            boolean singleBtnMode)
    {
        // Cancelable, with no cancel listener; message stays null because the custom layout
        // replaces the message view in onCreate.
        super(activity, true, (android.content.DialogInterface.OnCancelListener) null);
        this.activity = activity;
        this.title = title;
        this.customLayoutRes = custLayout;
        this.singleButtonMode = singleBtnMode;
    }

    public ObbelixDialog(Activity activity, String title,
            String message, boolean singleBtnMode)
    {
        super(activity, true, (android.content.DialogInterface.OnCancelListener) null);
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.singleButtonMode = singleBtnMode;
    }

    /**
     * Keeps the window full height and centered; in landscape the width is the pixel width from
     * ScreenUtil, otherwise MATCH_PARENT.
     */
    private void adjustWindowSize()
    {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            layoutParams.width = ScreenUtil.getScreenWidth(getContext());
        }
        else
        {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);

        // getSimpleName never returns null, so theming runs here unless a subclass overrides
        // getDialogName to return null.
        if (getDialogName() != null)
        {
            applyTheme();
        }
    }

    /**
     * Needs rootView inflated and filled with title, message or custom view, because the slide
     * distances come from its measured height.
     */
    private void initSprings()
    {
        this.springSystem = SpringSystem.create();
        // The slide spring may bounce, while the alpha spring has zero bounciness so the fade
        // value does not swing past its end.
        this.slideSpring = this.springSystem.createSpring()
                .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(5.0D, 5))
                .addListener(new SlideSpringListener(this));

        this.alphaSpring = this.springSystem.createSpring()
                .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0.0D, 8))
                .addListener(new AlphaSpringListener(this));

        int height = ScreenUtil.getScreenWidth(getContext())
                - ScreenUtil.getStatusBarHeight(getContext());
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED on both axes gives the content's natural height regardless of the window
        // size.
        rootView.measure(widthSpec, heightSpec);

        int contentHeight = rootView.getMeasuredHeight();

        // For example, with a base value of 1000 and content 400 high, shownOffset is 300 and
        // hiddenOffset is 700.
        shownOffset = (height - contentHeight) / 2;
        hiddenOffset = shownOffset + contentHeight;
    }

    /**
     * Maps value linearly from 0..1 onto from..to. For example, 0.25 between
     * -700 and 0 gives -525.
     */
    public float interpolate(float value, float from,
            float to)
    {
        return (float) SpringUtil.mapValueFromRangeToRange(value, 0.0D,
                1.0D, from, to);
    }

    protected String getDialogName()
    {
        return getClass().getSimpleName();
    }

    /**
     * Entering, progress 0 places the view at -hiddenOffset and 1 at its laid-out position.
     * Leaving, the start point is shownOffset, so with offset 300 a progress of 0.5 gives a
     * translation of 150.
     */
    public void updateSlide(float progress)
    {
        float startY = this.animatingIn ? -hiddenOffset : shownOffset;
        float translationY = interpolate(progress, startY, 0);
        ViewHelper.setTranslationY(this.rootView, translationY);
    }

    /**
     * Puts the drawable below the message text; like the other view setters, it needs onCreate to
     * have run.
     */
    public void setMessageIcon(int resId)
    {
        this.messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                resId);
    }

    /**
     * Replaces any earlier positive listener, including one set through setDialogListener.
     */
    public void setPositiveListener(DialogInterface.OnClickListener listener)
    {
        this.positiveListener = listener;
    }

    /**
     * The listener gets the pressed button.
     */
    public void setPositiveListener(final View.OnClickListener listener)
    {
        setPositiveListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The wrapped listener receives the positive Button, and the which value is
                // ignored.
                listener.onClick(positiveButton);
            }
        });
    }

    public void setAutoDismiss(boolean autoDismiss)
    {
        this.autoDismiss = autoDismiss;
    }

    /**
     * One listener for both buttons.
     */
    public void setDialogListener(final DialogInterfaceListener listener)
    {
        // Overwrites both stored listeners, so separately set positive or negative listeners are
        // lost.
        setPositiveListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                listener.doPositiveClick();
            }
        });
        setNegativeListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                listener.doNegativeClick();
            }
        });
    }

    /**
     * Acts on the right (positive) button.
     */
    public void setOkButtonEnabled(boolean enabled)
    {
        this.positiveButton.setEnabled(enabled);
    }

    public void setPositiveText(String text)
    {
        this.positiveButton.setText(text);
    }

    /**
     * Runtime toggle for both the left button and the divider; the constructor flag is only
     * applied in onCreate.
     */
    public void setSingleButtonMode(boolean singleBtnMode)
    {
        this.singleButtonMode = singleBtnMode;
        this.negativeButton.setVisibility(singleBtnMode ? View.GONE
                : View.VISIBLE);
        findViewById(R.id.divider_view).setVisibility(singleBtnMode ? View.GONE
                : View.VISIBLE);
    }

    public String getPositiveText()
    {
        return this.positiveButton.getText().toString();
    }

    /**
     * alphaSpring always runs 1→0. Entering, alpha is 1 - value, so the view fades in. Leaving,
     * alpha is value, and below 0.01 the window is really dismissed.
     */
    public void updateAlpha(float value)
    {
        ViewHelper.setAlpha(this.rootView,
                this.animatingIn ? 1.0F - value : value);
        if (!this.animatingIn && value < 0.01D)
        {
            // Calls super.dismiss directly; going through the overridden dismiss would only
            // restart the exit animation.
            finishDismiss(false);
        }
    }

    public void setMessageGravity(int gravity)
    {
        this.messageView.setGravity(gravity);
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener)
    {
        this.negativeListener = listener;
    }

    public void setNegativeListener(final View.OnClickListener listener)
    {
        setNegativeListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                listener.onClick(negativeButton);
            }
        });
    }

    public void setNegativeText(String text)
    {
        this.negativeButton.setText(text);
    }

    /**
     * Selected means the button takes the positive color and background, even for the negative
     * button.
     */
    public void setNegativeSelected(boolean selected)
    {
        if (selected)
        {
            this.negativeButton.setTextColor(positiveTextColor);
            ButtonStyler.applyBackground(this.negativeButton,
                    positiveBackground);
        }
        else
        {
            this.negativeButton.setTextColor(negativeTextColor);
            ButtonStyler.applyBackground(this.negativeButton,
                    negativeBackground);
        }
        // Stored so applyTheme can reapply this look after loading new skin values.
        negativeSelected = selected;
    }

    public void setPositiveSelected(boolean selected)
    {
        if (selected)
        {
            this.positiveButton.setTextColor(positiveTextColor);
            ButtonStyler.applyBackground(this.positiveButton,
                    positiveBackground);
        }
        else
        {
            this.positiveButton.setTextColor(negativeTextColor);
            ButtonStyler.applyBackground(this.positiveButton,
                    negativeBackground);
        }
        positiveSelected = selected;
    }

    /**
     * Only the four button attribute names are read, and other names are ignored. A name missing
     * from the skin leaves the previous field value.
     */
    public boolean applyTheme()
    {
        boolean skinEnabled = false;
        if (!isThemeEnabled())
        {
            return skinEnabled;
        }

        List<ConfigStore.SkinAttr> skinAttrs = ConfigStore.getSkinAttrs(getContext(),
                getDialogName(), rootView);

        SkinManager skinManager = SkinManager.getInstance(getContext());

        for (ConfigStore.SkinAttr skinAttr : skinAttrs)
        {
            if ("negativeButtonTextColor".equals(skinAttr.name))
            {
                negativeTextColor = skinManager.getColor(skinAttr.value);
            }
            else if ("positiveButtonTextColor".equals(skinAttr.name))
            {
                positiveTextColor = skinManager.getColor(skinAttr.value);
            }
            else if ("negativeButtonBg".equals(skinAttr.name))
            {
                negativeBackground = skinManager.getDrawable(skinAttr.value);
            }
            else if ("positiveButtonBg".equals(skinAttr.name))
            {
                positiveBackground = skinManager.getDrawable(skinAttr.value);
            }
        }

        // Reapplies the stored selection state so newly loaded values reach the buttons at once.
        setNegativeSelected(negativeSelected);
        setPositiveSelected(positiveSelected);

        // Returns true whenever theming is enabled, even if no attribute matched.
        return true;
    }

    /**
     * Resets the current values so that a repeated call restarts from the beginning; the alpha
     * spring runs 1 to 0 in both directions.
     */
    public void animateSlide(boolean enterAnimation)
    {

        animatingIn = enterAnimation;
        slideSpring.setCurrentValue(enterAnimation ? 0 : 1);
        slideSpring.setEndValue(enterAnimation ? 1
                : 0);
        alphaSpring.setCurrentValue(1);
        alphaSpring.setEndValue(0);
    }

    public boolean isThemeEnabled()
    {
        return true;
    }

    /**
     * Only starts the exit animation, and the window remains until finishDismiss(false) runs from
     * updateAlpha.
     */
    @Override
    public void dismiss()
    {
        animateSlide(false);
    }

    /**
     * true takes the animated path through dismiss, and false closes the window immediately.
     */
    public void finishDismiss(boolean animated)
    {
        if (animated)
        {
            dismiss();
        }
        else
        {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Clicks on dialog_root also arrive here and fall to the default branch, where nothing
        // happens.
        switch (v.getId())
        {
            // With a listener set and no auto dismiss, the dialog stays; the listener must close it.
            // The values passed are 0 for the left button and 1 for the right button.
            case R.id.skin_dialog_left_btn:
            {
                // With auto dismiss, the exit animation starts before the listener runs, so the
                // listener still sees a showing dialog.
                if (autoDismiss)
                {
                    dismiss();
                }
                if (negativeListener != null)
                {
                    negativeListener.onClick(this, 0);
                }
                else if (!autoDismiss)
                {
                    dismiss();
                }
                break;
            }
            case R.id.skin_dialog_right_btn:
            {
                if (autoDismiss)
                {
                    dismiss();
                }
                if (positiveListener != null)
                {
                    positiveListener.onClick(this, 1);
                }
                else if (!autoDismiss)
                {
                    dismiss();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Transparent, so only the inflated layout is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.rootView = LayoutInflater.from(this.activity).inflate(
                R.layout.view_dialog_alert,
                null);
        setContentView(this.rootView);
        findViewById(R.id.dialog_root).setOnClickListener(this);
        this.titleView = ((TextView) findViewById(R.id.skin_dialog_title));
        this.messageView = ((TextView) findViewById(R.id.skin_dialog_message));
        // Lets a message longer than the view scroll inside the TextView.
        this.messageView.setMovementMethod(ScrollingMovementMethod
                .getInstance());

        // With a custom layout, the message view is hidden while the title is still set.
        if (this.customLayoutRes != 0)
        {
            this.customView = LayoutInflater.from(this.activity).inflate(
                    this.customLayoutRes, null);
            ((FrameLayout) findViewById(R.id.custom_layout_container))
                    .addView(this.customView);
            this.messageView.setVisibility(View.GONE);
        }

        if (this.title != null)
        {
            this.titleView.setText(this.title);
        }
        if (this.message != null)
        {
            this.messageView.setText(this.message);
        }

        this.positiveButton = ((Button) findViewById(R.id.skin_dialog_right_btn));
        this.positiveButton.setOnClickListener(this);
        this.negativeButton = ((Button) findViewById(R.id.skin_dialog_left_btn));
        this.negativeButton.setOnClickListener(this);
        if (singleButtonMode)
        {
            this.negativeButton.setVisibility(View.GONE);
            findViewById(R.id.divider_view).setVisibility(View.GONE);
        }
        // Runs after the texts and visibilities are set so the measurement includes them.
        // adjustWindowSize comes last because its theming restyles the buttons looked up above.
        initSprings();

        adjustWindowSize();
    }

    @Override
    public void show()
    {
        // On first show, super.show runs onCreate, so the springs exist before animateSlide uses
        // them.
        super.show();
        animateSlide(true);
    }

    /**
     * Adapted by setDialogListener onto both button listeners.
     */
    public interface DialogInterfaceListener
    {
        void doPositiveClick();

        void doNegativeClick();
    }
}
