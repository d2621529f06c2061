/*
 * Animates a blurred white frame along the view's edges, with opacity and stroke width following a
 * sine curve. Each message handled on the main-thread handler advances progress, recomputes
 * waveOffset and invalidates. onDraw turns waveOffset into a ratio that drives alpha and stroke
 * width. The view starts out GONE, and stop() cancels the timer if one is set, drops pending
 * what-0 messages and hides the view again.
 */
package com.obbelix.bangbang.camera.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.Timer;

public class CameraShuffleView extends View {
    private Handler handler;
    private ShuffleListener listener;
    private DisplayMetrics metrics;
    private Paint paint = new Paint();
    private float progress = 1.0f;
    private Timer timer;
    private int waveOffset = 0;

    public interface ShuffleListener {
        void onFinish();

        void onHalfway();
    }

    public CameraShuffleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setBackgroundColor(Color.TRANSPARENT);
        this.metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(this.metrics);
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The amplitude equals the divisor used in onDraw, so the ratio there is
                // sin(progress·π/100): 0 at 0, 1 at 50, and back to 0 at 100.
                int height = (getHeight() / 2) + 50;
                waveOffset = (int) (height * Math.sin((progress * Math.PI) / 100.0d));
                // At 50 the step shrinks to 0.025, so progress lingers at the peak and onHalfway
                // fires on every message until progress reaches 51, roughly 40 times.
                if (((int) progress) == 50) {
                    if (listener != null) {
                        listener.onHalfway();
                    }
                    progress = progress + 0.025f;
                } else if (((int) progress) >= 100) {
                    // Once progress reaches 100, onFinish fires on every further message while
                    // progress keeps growing by 0.4.
                    if (listener != null) {
                        listener.onFinish();
                    }
                    progress = progress + 0.4f;
                } else {
                    progress = progress + 1.0f;
                }
                invalidate();
            }
        };
        setupPaint();
        setVisibility(View.GONE);
    }

    private void setupPaint() {
        this.paint.setColor(Color.BLACK);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(1.0f);
        // The blur radius is 5dp, converted to pixels by density, which softens the stroke edges.
        this.paint.setMaskFilter(new BlurMaskFilter(5.0f * this.metrics.density, BlurMaskFilter.Blur.NORMAL));
    }

    public void stop() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        // Removes queued what-0 messages so no pending step redraws after stopping.
        this.handler.removeMessages(0);
        setVisibility(View.GONE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Uses the same divisor as handleMessage; a height of 1000 gives 550, so waveOffset 550
        // yields ratio 1, alpha 255 and a 20dp stroke, while ratio 0 yields alpha 100 and width 0,
        // which Android draws as a hairline.
        float ratio = this.waveOffset * 1.0f / ((getHeight() / 2) + 50);
        // alpha grows with the wave offset, color stays white
        this.paint.setColor(((((int) (155.0f * ratio)) + 100 & 0xff) << 24) | 16777215);
        this.paint.setStrokeWidth(ratio * (20.0f * this.metrics.density));
        canvas.drawRect(0.0f, 0.0f, width, height, this.paint);
    }
}
