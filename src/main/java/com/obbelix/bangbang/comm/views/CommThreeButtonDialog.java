/*
 * Shows a message with three buttons, reports which one was tapped through a single
 * OnButtonClickListener, and then cancels itself. The constructor keeps the activity, the message
 * and the button labels. onCreate inflates the layout, applies the labels and wires the clicks,
 * and onAttachedToWindow sizes and centres the window once it is attached. Links in the message
 * can be tapped.
 */
package com.obbelix.bangbang.comm.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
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

import com.obbelix.res.R;
import com.obbelix.comm.ScreenUtils;

public class CommThreeButtonDialog extends Dialog implements View.OnClickListener {
    private View rootView;
    private TextView messageView;
    private Button button1;
    private Button button2;
    private Button button3;
    private OnButtonClickListener buttonClickListener;
    private Activity activity;
    private String message;
    /**
     * Only the first three entries are used, in order, as the labels of button1 to button3.
     */
    private String[] buttonTexts;

    public CommThreeButtonDialog(Activity context, String message, String[] buttonTexts) {
        super(context, true, (android.content.DialogInterface.OnCancelListener) null);
        activity = context;
        this.message = message;
        this.buttonTexts = buttonTexts;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = ScreenUtils.getScreenHeight(getContext());
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.comm_diglog_score_btn1) {
            if (buttonClickListener != null) {
                buttonClickListener.onClick(this, 1);
            }
            cancel();
        } else if (id == R.id.comm_diglog_score_btn2) {
            if (buttonClickListener != null) {
                buttonClickListener.onClick(this, 2);
            }
            cancel();
        } else if (id == R.id.comm_diglog_score_btn3) {
            if (buttonClickListener != null) {
                buttonClickListener.onClick(this, 3);
            }
            cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // NOT_TOUCH_MODAL passes touches outside this window to the windows behind it, and
        // WATCH_OUTSIDE_TOUCH delivers an ACTION_OUTSIDE event for those touches.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        rootView = LayoutInflater.from(activity).inflate(R.layout.comm_view_dialog_score, null);
        setContentView(rootView);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        messageView = (TextView) findViewById(R.id.comm_diglog_score_message);
        if (message != null) messageView.setText(message);
        // LinkMovementMethod makes links in the message text respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        button1 = (Button) findViewById(R.id.comm_diglog_score_btn1);
        button2 = (Button) findViewById(R.id.comm_diglog_score_btn2);
        button3 = (Button) findViewById(R.id.comm_diglog_score_btn3);

        // With fewer than three labels, the remaining buttons keep their layout text; labels
        // beyond three are skipped.
        if (buttonTexts != null && buttonTexts.length > 0) {
            for (int i = 0; i < buttonTexts.length; i++) {
                if (i == 0) {
                    button1.setText(buttonTexts[i]);
                } else if (i == 1) {
                    button2.setText(buttonTexts[i]);
                } else if (i == 2) {
                    button3.setText(buttonTexts[i]);
                }
            }
        }

        rootView.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);

    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
    }

    public interface OnButtonClickListener {
        void onClick(Dialog dialog, int which);
    }
}
