/*
 * A bottom control panel whose camera panel, call view and background slide in and fade in through
 * a Rebound spring. open() makes these views visible and drives the spring from 0 to 1. close()
 * drives it from 1 to 0. On each spring update, PanelSpringListener passes the current value to
 * setAnimationProgress, which sets the translation, rotation and alpha and hides the views once a
 * close reaches 0. A 50-minute countdown started by open() closes the panel when it runs out, and
 * close() cancels it.
 */
package com.obbelix.bangbang.live.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.live.common.LiveManager;
import com.obbelix.comm.BaseCountDownTimer;

public class PanelView extends RelativeLayout {
    private Context context;
    private PanelCountDownTimer countDownTimer;
    private View panelBg;
    private View callView;
    private View cameraButton;
    private View cancelButton;
    private TextView timeText;
    private View cameraPanel;
    private ImageView arrowView;
    private View folderView;
    private ImageView arrowBgView;
    /**
     * open tracks the logical state that open() and close() check. targetOpen tracks the spring's
     * direction, which setAnimationProgress reads to decide when to hide the views.
     */
    private boolean open;
    private boolean targetOpen;
    private SpringSystem springSystem;
    private Spring spring;


    public PanelView(Context context) {
        this(context, null);
    }

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private float mapProgress(float progress, float rangeMin, float rangeMax) {
        // Linear map from the 0..1 spring range, so a progress of 0.5 between 200 and 0 gives 100.
        return (float) SpringUtil.mapValueFromRangeToRange(progress, 0, 1, rangeMin, rangeMax);
    }

    private int measureHeight(View v) {
        // UNSPECIFIED specs measure the view's natural height whatever its current layout. This
        // runs on every spring frame.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return v.getMeasuredHeight();
    }

    private void setSpringTarget(Spring s, boolean open) {
        targetOpen = open;
        // Jumping to the opposite end first makes every open or close run the full range, even if
        // the previous animation was still in progress.
        s.setCurrentValue(open ? 0 : 1);
        s.setEndValue(open ? 1 : 0);
    }

    private void init() {
        View.inflate(context, R.layout.live_bottom_panel, this);
        findViews();
        // closes the panel when it runs out
        countDownTimer = new PanelCountDownTimer(50 * 60 * 1000, 1000);
        initSpring();

        // With false, the arrow background uses the live_panel_circle2 drawable.
        setDefaultFlowLayerBackground(false);
    }

    private void findViews() {
        panelBg = findViewById(R.id.live_panel_bg);
        callView = findViewById(R.id.live_panel_call);
        cancelButton = findViewById(R.id.live_buttom_cancel);

        timeText = (TextView) findViewById(R.id.live_buttom_timecount);
        cameraPanel = findViewById(R.id.live_panel_camera);
        cameraButton = findViewById(R.id.live_buttom_camera);
        arrowView = (ImageView) findViewById(R.id.live_panel_arrow);
        folderView = findViewById(R.id.live_panel_folder);
        arrowBgView = (ImageView) findViewById(R.id.live_panel_arrow_bg);

    }

    private void initSpring() {
        springSystem = SpringSystem.create();
        // Bounciness and speed of 10 let the spring overshoot, so progress can briefly move past 0
        // or 1 before it settles.
        spring = springSystem.createSpring().setSpringConfig(SpringConfig.fromBouncinessAndSpeed(10d, 10d)).addListener(new PanelSpringListener(this));
    }

    final void setAnimationProgress(float progress) {
        // The camera panel starts two of its own heights down and the call view one height down.
        // For a 100-pixel camera panel at progress 0.5, the offset is 100.
        float value = mapProgress(progress, measureHeight(cameraPanel) * 2, 0);
        ViewHelper.setTranslationY(cameraPanel, value);

        value = mapProgress(progress, measureHeight(callView), 0);
        ViewHelper.setTranslationY(callView, value);
        // The arrow turns from 0 to -180 degrees as the panel opens, so at progress 0.5 it sits at
        // -90.
        ViewHelper.setRotation(arrowView, mapProgress(progress, 0, -180));
        ViewHelper.setAlpha(panelBg, progress);
        ViewHelper.setAlpha(cameraPanel, progress);
        ViewHelper.setAlpha(callView, progress);
        // Views are hidden only when closing and the value reaches 0. While opening, the start
        // value of 0 must not hide the views that open() has just shown.
        if (!targetOpen && progress <= 0) {
            cameraPanel.setVisibility(View.INVISIBLE);
            callView.setVisibility(View.INVISIBLE);
            panelBg.setVisibility(View.INVISIBLE);
        }
    }

    private void setDefaultFlowLayerBackground(boolean isQuestionLayerFirstSelected) {
        if (!isQuestionLayerFirstSelected) {
            arrowBgView.setBackgroundResource(R.drawable.live_panel_circle2);
        } else {
            arrowBgView.setBackgroundResource(R.drawable.live_panel_circle);
        }
    }

    public void open() {
        // Does nothing when already open or when LiveManager has no instance. The views become
        // visible before the spring starts so the animation can be seen.
        if (!open && null != LiveManager.getInstance()) {
            cameraPanel.setVisibility(View.VISIBLE);
            callView.setVisibility(View.VISIBLE);
            panelBg.setVisibility(View.VISIBLE);
            setSpringTarget(spring, true);
            open = true;
            countDownTimer.start();
        }
    }

    public void close() {
        if (open) {
            setSpringTarget(spring, false);
            open = false;
            countDownTimer.cancel();
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void setPanelClickListener(OnClickListener listener) {
        folderView.setOnClickListener(listener);
        cameraButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    public void setTime(String time) {
        // Null or empty input keeps the previous time text.
        if (!TextUtils.isEmpty(time))
            timeText.setText(time);
    }

    private class PanelCountDownTimer extends BaseCountDownTimer {
        public PanelCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            PanelView.this.close();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /** Moves the panel along with the spring. */
    static class PanelSpringListener extends SimpleSpringListener {
        private final PanelView panel;

        PanelSpringListener(PanelView panel) {
            this.panel = panel;
        }

        @Override
        public void onSpringUpdate(Spring spring) {
            panel.setAnimationProgress((float) spring.getCurrentValue());
        }
    }
}
