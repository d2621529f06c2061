/*
 * Shows a message dialog with three buttons and reports which one was pressed, numbered 1 to 3,
 * before cancelling. onCreate inflates the score layout, fills the message and up to three labels
 * from the constructor array, and lets touches outside the dialog reach the windows behind it.
 * onAttachedToWindow runs after the views exist; it sizes the window and runs the skin lookup. One
 * OnButtonClickListener, when set, receives the dialog and the button number.
 */
package com.obbelix.bangbang.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obbelix.util.ScreenUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore;

/**
 * 弹出三个按钮的提示
 */
public class ThreeButtonDialog extends Dialog implements View.OnClickListener
{
    /**
     * Used as the inflater context and as the source of the current orientation.
     */
    private Activity activity;
    /**
     * 消息内容
     */
    private String message;
    /**
     * 按钮文字集合
     */
    private String[] buttonTexts;

    private TextView messageView;
    private Button button1;
    private Button button2;
    private Button button3;

    private View rootView;

    /**
     * Optional; with none set, a button press still cancels the dialog.
     */
    private OnButtonClickListener buttonListener;

    public ThreeButtonDialog(Activity activity, String message,
            String[] buttonTexts)
    {
        // Cancelable, with no cancel listener. buttonTexts may be null or shorter than three
        // entries, which leaves those buttons with their layout text.
        super(activity, true, (android.content.DialogInterface.OnCancelListener) null);
        this.activity = activity;
        this.message = message;
        this.buttonTexts = buttonTexts;
    }

    public void setButtonListener(OnButtonClickListener buttonListener)
    {
        this.buttonListener = buttonListener;
    }

    /**
     * The skin attributes are looked up for this class name and rootView, but the returned list is
     * not used here. The method returns true whenever theming is enabled.
     */
    public boolean applyTheme()
    {
        boolean applied;
        if (!isThemeEnabled())
        {
            applied = false;
        }
        else
        {
            ConfigStore.getSkinAttrs(getContext(), getClass().getSimpleName(),
                    this.rootView);
            applied = true;
        }
        return applied;
    }

    public boolean isThemeEnabled()
    {
        return true;
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        // In landscape the width is the screen width in pixels, otherwise MATCH_PARENT. Height is
        // always MATCH_PARENT.
        if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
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
        // Runs here rather than in onCreate's flow, so rootView is inflated by the time the lookup
        // receives it.
        applyTheme();
    }

    @Override
    public void onClick(View v)
    {
        // Clicks on rootView reach here too but match no case, so nothing happens.
        switch (v.getId())
        {
            case R.id.skin_diglog_score_btn1:
            {
                if (this.buttonListener != null)
                {
                    // The listener runs before cancel, so it still sees a showing dialog.
                    this.buttonListener.onButtonClick(this, 1);
                }
                this.cancel();
                break;
            }
            case R.id.skin_diglog_score_btn2:
            {
                if (this.buttonListener != null)
                {
                    this.buttonListener.onButtonClick(this, 2);
                }
                this.cancel();
                break;
            }
            case R.id.skin_diglog_score_btn3:
            {
                if (this.buttonListener != null)
                {
                    this.buttonListener.onButtonClick(this, 3);
                }
                this.cancel();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to windows behind it, and
        // FLAG_WATCH_OUTSIDE_TOUCH makes the dialog receive an ACTION_OUTSIDE event for them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        this.rootView = LayoutInflater.from(this.activity).inflate(
                R.layout.view_dialog_score, null);
        setContentView(this.rootView);
        // Transparent, so only the inflated layout is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.messageView = (TextView) findViewById(R.id.skin_diglog_score_message);
        if (this.message != null)
        {
            this.messageView.setText(this.message);
        }
        // Makes links in the message text respond to taps.
        this.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        this.button1 = (Button) findViewById(R.id.skin_diglog_score_btn1);
        this.button2 = (Button) findViewById(R.id.skin_diglog_score_btn2);
        this.button3 = (Button) findViewById(R.id.skin_diglog_score_btn3);
        if (buttonTexts != null && buttonTexts.length > 0)
        {
            // Entries 0, 1 and 2 label buttons 1, 2 and 3, and any further entries are ignored.
            for (int i = 0; i < buttonTexts.length; i++)
            {
                if (i == 0)
                {
                    this.button1.setText(buttonTexts[i]);
                }
                else if (i == 1)
                {
                    this.button2.setText(buttonTexts[i]);
                }
                else if (i == 2)
                {
                    this.button3.setText(buttonTexts[i]);
                }
            }
        }
        // The root listener absorbs taps on the dialog background without closing it.
        this.rootView.setOnClickListener(this);
        this.button1.setOnClickListener(this);
        this.button2.setOnClickListener(this);
        this.button3.setOnClickListener(this);
    }

    /**
     * Description：按钮点击回调接口
     */
    public interface OnButtonClickListener
    {
        /**
         * 按钮点击回调事件
         * @param dialog Dialog
         * @param which 按钮序号 开始为1
         */
        public void onButtonClick(Dialog dialog, int which);
    }
}
