/*
 * Burst-shooting control panel: a shutter, a cancel button and a finish label that shows how many
 * pictures have been taken. Clicks from the three controls go to one OnCameraPanelListener, after
 * the same fast-double-click filter as the main panel. The count lives in number. setPicNumber
 * updates both the count and the label, while setNumber changes only the field.
 */
package com.obbelix.bangbang.camera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.comm.ViewUtil;
import com.obbelix.resource.R;

public class CameraBurstPanelLayout extends RelativeLayout implements View.OnClickListener {

    private TextView takeTextView;
    private TextView finishTextView;
    private ImageView takeButton;
    private ImageView cancelButton;
    private OnCameraPanelListener listener;
    private Context context;
    /**
     * Picture count for the current burst. It starts at 0, which keeps the finish label hidden.
     */
    private int number = 0;

    public CameraBurstPanelLayout(Context context) {
        super(context);
        initViews(context);
    }

    public CameraBurstPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CameraBurstPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.camera_view_burst_panel_layout, this);
        takeButton = (ImageView) findViewById(R.id.camera_control_panel_take);
        cancelButton = (ImageView) findViewById(R.id.camera_control_panel_cancel);
        takeTextView = (TextView) findViewById(R.id.camera_control_panel_take_tv);
        finishTextView = (TextView) findViewById(R.id.camera_control_panel_finish);
        cancelButton.setOnClickListener(this);
        takeButton.setOnClickListener(this);
        finishTextView.setOnClickListener(this);
        // Starts with the shutter caption hidden and, through setPicNumber(0), the finish label
        // hidden.
        takeTextView.setVisibility(View.GONE);
        setPicNumber(0);
    }

    public int getNumber() {
        return number;
    }

    @Override
    public void onClick(View v) {
        // Without a listener clicks are ignored. Taps that ViewUtil.isFastDoubleClick(1000) flags
        // are dropped.
        if (listener == null) {
            return;
        }
        if (ViewUtil.isFastDoubleClick(1000)) {
            return;
        }
        int vId = v.getId();
        if (vId == R.id.camera_control_panel_take) {
            listener.onTakeClick();
        } else if (vId == R.id.camera_control_panel_cancel) {
            listener.onCancelClick();
        } else if (vId == R.id.camera_control_panel_finish) {
            listener.onFinishClick();
        }

    }

    public void setCancelView(int visibility) {
        if (cancelButton != null) {
            cancelButton.setVisibility(visibility);
        }
    }

    /**
     * Changes only the stored count, with no label update; use setPicNumber to keep the label in
     * step.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    public void setOnCameraPanelListener(OnCameraPanelListener listener) {
        this.listener = listener;
    }

    public void setPicNumber(int num) {
        setNumber(num);
        // A zero count hides the finish label. Any other value, negatives included, shows it with
        // the formatted count.
        if (num == 0) {
            finishTextView.setVisibility(View.GONE);
        } else {
            String holiday_picture_num = getResources().getString(R.string.holiday_picture_num);
            // The holiday_picture_num string must hold one integer placeholder; num 3 is formatted
            // into it as 3.
            finishTextView.setText(String.format(holiday_picture_num, num));
            finishTextView.setVisibility(View.VISIBLE);
        }
    }

    public interface OnCameraPanelListener {
        /**
         * 快门键
         */
        public void onTakeClick();

        /**
         * 取消按钮
         */
        public void onCancelClick();

        /**
         * 结束拍照
         */
        public void onFinishClick();


    }

}
