/*
 * Shows a home-screen input button whose camera frame pops in on a spring animation. The
 * constructor inflates the button layout into this frame and keeps the camera frame and camera
 * image. It also wires one Rebound spring, and every spring update goes to
 * setPopAnimationProgress, so animatePop only has to move the spring's target.
 */
package com.obbelix.bangbang.home.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.bangbang.R;

/**
 * 主页输入控制按钮.
 */
public class HomeButtonView extends FrameLayout {
	private final View cameraFragmentView;
	private ImageView cameraView;
	private final SpringSystem springSystem;
	private final Spring popSpring;


	public HomeButtonView(final Context ctx) {
		this(ctx, null);
	}

	public HomeButtonView(final Context ctx, final AttributeSet attrs) {
		this(ctx, attrs, 0);
	}

	public HomeButtonView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);

		View root = LayoutInflater.from(ctx).inflate(R.layout.home_view_button, this);
		cameraFragmentView = root.findViewById(R.id.home_fragment_camera_fra);
		cameraView = (ImageView) root.findViewById(R.id.home_fragment_btn_camera);


		// Each view gets its own spring system, and the low friction lets the value overshoot 1
		// before settling, so the frame briefly grows past full size.
		springSystem = SpringSystem.create();
		popSpring = springSystem.createSpring();
		SpringConfig config = SpringConfig.fromOrigamiTensionAndFriction(60, 7);
		popSpring.setSpringConfig(config);
		popSpring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				float value = (float) spring.getCurrentValue();
				setPopAnimationProgress(value);
			}
		});
	}

	/**
	 * @param pop 是否弹出动画
	 */
	public void animatePop(boolean pop) {
		// 重置动画
		popSpring.setCurrentValue(0);
		// Resetting to 0 first makes each pop replay from an invisible, zero-scale frame rather
		// than from where the last animation stopped.
		popSpring.setEndValue(pop ? 1 : 0);
	}

	public ImageView getCameraView() {
		return cameraView;
	}


	/**
	 * 弹入动画，根据progress为根本调整View
	 *
	 * @param progress 动画进度，从0->1
	 */
	public void setPopAnimationProgress(float progress) {
		// Scale and alpha share one value, so progress 0.5 shows the frame at half size and half
		// opacity.
		ViewHelper.setScaleX(cameraFragmentView, progress);
		ViewHelper.setScaleY(cameraFragmentView, progress);
		ViewHelper.setAlpha(cameraFragmentView, progress);
	}
}
