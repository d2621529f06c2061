package com.obbelix.bangbang.home.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 水波动画效果View
 */
public class WaveView extends View {
	private List<Ripple> waves; // 存放所有的波纹
	private Paint paint;

	private float initialRadius;    // the initial wave's radius
	private float maxRadius;        // wave's maximum traveling distance before fade out

	private boolean running;
	private long lastWaveTime;
	private Interpolator interpolator;
	private float maxRadiusRate = 0.85f;
	private boolean maxRadiusSet;
	private long duration = 2000;   // animation duration, expressed in milliseconds
	private int speed = 500;        // wave animation speed, expressed in milliseconds between 2 waves

	public WaveView(Context context) {
		this(context, null);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		interpolator = new LinearInterpolator();    // the default interpolator
		waves = new ArrayList<>();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setStyle(Paint.Style.FILL); // the default style
	}

	// 产生一个新的波纹
	private void spawnWave() {
		long now = System.currentTimeMillis();
		// At most one wave per speed ms, however often this is called.
		if (now - lastWaveTime >= speed) {
			// it's time to generate a new wave again
			Ripple wave = new Ripple();
			waves.add(wave);
			invalidate();
			lastWaveTime = now;
		}
	}

	// 开始波纹特效
	public void start() {
		// The guard keeps repeated start() calls from posting extra spawn chains.
		if (!running) {
			running = true;
			spawnRunnable.run();    // start spawn now
		}
	}

	// 停止波纹特效
	public void stop() {
		running = false;
	}

	private Runnable spawnRunnable = new Runnable() {
		@Override
		public void run() {
			// stop() only clears the flag; the pending post ends the chain here.
			if (running) {
				spawnWave();
				postDelayed(spawnRunnable, speed);  // repeat spawn
			}
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		Iterator<Ripple> it = waves.iterator();

		// loop through all the waves
		while (it.hasNext()) {
			Ripple wave = it.next();

			// if the wave has faded out
			if (System.currentTimeMillis() - wave.startTime >= duration) {
				it.remove();
				continue;
			}

			// draw a wave
			paint.setAlpha(wave.getAlpha());
			// setAlpha overrides the alpha of the color given to setColor for each wave.
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, wave.getRadius(), paint);
		}

		// re-invalidate for the next frame of animation
		if (waves.size() > 0) {
			postInvalidateDelayed(10);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// An explicit setMaxRadius wins. Otherwise, e.g. 400x300 at rate 0.85 gives 300*0.85/2 =
		// 127.5. A new rate applies only on the next size change.
		if (!maxRadiusSet) {
			maxRadius = Math.min(w, h) * maxRadiusRate / 2;
		}
	}

	// 设置波纹颜色
	public void setColor(int color) {
		paint.setColor(color);
	}

	// 设置动画时间.
	//@param duration animation duration, expressed in milliseconds
	public void setDuration(long duration) {
		this.duration = duration;
	}

	// 设置波纹初始半径
	public void setInitialRadius(float radius) {
		this.initialRadius = radius;
	}

	// 设置渐变器
	public void setInterpolator(Interpolator i) {
		this.interpolator = i;
		if (interpolator == null) {
			interpolator = new LinearInterpolator();
		}
	}

	// 设置波纹外圆半径
	public void setMaxRadius(float maxRadius) {
		this.maxRadius = maxRadius;
		maxRadiusSet = true;
	}

	// 最大半径的百分比
	public void setMaxRadiusRate(float maxRadiusRate) {
		this.maxRadiusRate = maxRadiusRate;
	}

	// 波纹产生的间隔.
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	// 设置画笔风格，空心或者实心
	public void setStyle(Paint.Style style) {
		paint.setStyle(style);
	}

	/**
	 * the ripple class
	 * 每个圆圈所要管理的东西很多：radius、alpha、startTime等等，所以需要有个类管理每个圆圈对象.
	 */
	private class Ripple {
		private long startTime;

		public Ripple() {
			startTime = System.currentTimeMillis();
		}

		/**
		 *通过当前时间与开始时间差/设定的持续时间，得到一个progerss，这样全部状态就都和时间有关了.
		 */
		public int getAlpha() {
			// E.g. 500 ms into 2000 ms with a linear interpolator gives 0.25, so alpha = 255*0.75
			// = 191.
			float normalizedTime = (float) (System.currentTimeMillis() - startTime) * 1.0f / duration;
			return (int) (255 * (1 - interpolator.getInterpolation(normalizedTime)));
		}

		public float getRadius() {
			float normalizedTime = (float) (System.currentTimeMillis() - startTime) * 1.0f / duration;
			// Same progress: 0.25 gives initialRadius plus a quarter of the way to maxRadius.
			return initialRadius + interpolator.getInterpolation(normalizedTime) * (maxRadius - initialRadius);
		}
	}
}
