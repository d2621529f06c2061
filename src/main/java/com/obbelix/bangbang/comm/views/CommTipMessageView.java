/*
 * Shows a short message in an inflated tip layout and hides the whole view again after a fixed
 * delay.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbelix.res.R;

public class CommTipMessageView extends FrameLayout {
    private TextView messageView;
    private Context appContext;

    public CommTipMessageView(Context context) {
        super(context);
        init(context);
    }

    public CommTipMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommTipMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        appContext = context.getApplicationContext();
        // With attachToRoot true, the layout is added to this view and the returned v is this view
        // itself, so the lookup still finds the text view.
        View v = LayoutInflater.from(appContext).inflate(R.layout.comm_tip_message_layout, this, true);
        messageView = (TextView) v.findViewById(R.id.comm_tip_msg_tv);
    }

    /**
     * Shows the tip message and hides the view again after three seconds.
     *
     * @param msg the message to show
     */
    public void showTipMsg(String msg) {
        setVisibility(View.VISIBLE);
        messageView.setText(msg);
        // Each call posts its own hide. After two calls one second apart, the first call's timer
        // hides the second message about two seconds after it appeared.
        messageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }, 3 * 1000);
    }
}
