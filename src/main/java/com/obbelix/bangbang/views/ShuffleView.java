/*
 * A hidden overlay that, while running, draws a blurred white border around its bounds, with
 * opacity and thickness set by the frame counter. start resets frame and progress, keeps the
 * callback, shows the view, and schedules ShuffleTimerTask on a new Timer every 3 ms; stop cancels
 * the timer, drops pending what-0 messages and hides the view. ShuffleHandler is bound to the main
 * looper.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.obbelix.bangbang.api.ShuffleCallback;

import java.util.Timer;

public class ShuffleView extends View {

    private Timer timer;
    private Paint borderPaint;
    float progress = 1.0f;
    int frame = 0;
    ShuffleCallback listener;
    private DisplayMetrics metrics;
    Handler animHandler;

    public ShuffleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint = new Paint();
        setBackgroundColor(Color.TRANSPARENT);

        metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        animHandler = new ShuffleHandler(this, Looper.getMainLooper());

        initPaint();
        setVisibility(GONE);
    }

    private void initPaint() {
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Style.STROKE);
        borderPaint.setStrokeWidth(1);
        // The blur radius scales with density: 5 × 2 gives 10 px at density 2.
        MaskFilter filter2x = new BlurMaskFilter(5.0f * metrics.density,
                Blur.NORMAL);
        borderPaint.setMaskFilter(filter2x);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        animHandler.removeMessages(0);
        setVisibility(GONE);
    }

    public void start(ShuffleCallback listener) {
        this.progress = 0f;
        this.frame = 1;
        this.listener = listener;

        timer = new Timer();
        // Fixed-rate scheduling runs on the Timer's own thread, starting at once and repeating
        // every 3 ms.
        timer.scheduleAtFixedRate(new ShuffleTimerTask(this), 0, 3);
        setVisibility(VISIBLE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The frame count is half the height plus 50, so a 600 px view gives 350 and factor =
        // frame / 350.
        int frames = getHeight() / 2 + 50;
        float factor = frame * 1.0f / frames;
        // Alpha runs from 100 at factor 0 to 255 at factor 1. Above 1 the mask wraps it: at factor
        // 1.2, 186 + 100 = 286, which becomes 30.
        int alpha = ((int) (155 * factor) + 100) & 0xff;
        borderPaint.setColor(alpha << 24 | 0xffffff);
        // The stroke grows linearly to 20 dp at factor 1.
        this.borderPaint.setStrokeWidth(factor * (20 * metrics.density));
        canvas.drawRect(0, 0, width, height, this.borderPaint);
    }

}
