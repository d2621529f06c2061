/*
 * Wraps a CommImageOverlayView in an inflated layout with a loading indicator and message, and
 * animates itself in and out of view. setImageURL shows any default bitmap at once, makes the view
 * visible and starts a load through ObbelixImageLoader. The loader callbacks switch between the
 * loading indicator, the image and a failure message. Hiding plays a 300 ms shrink-and-fade toward
 * the point the ImageArg gives, and the frame is set GONE only in onAnimationEnd. A click on the
 * frame or a tap reported through touchEnd hides it.
 */
package com.obbelix.bangbang.comm.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbelix.res.R;
import com.obbelix.bangbang.model.ImageArg;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.StringUtil;

/**
 * 自定义图片查看View，可放大、移动
 */
public class CommImageTouchView extends FrameLayout implements View.OnClickListener, Animation.AnimationListener,
		CommImageOverlayListener {

	private CommImageOverlayView imageView;// 实际显示界面
	private View loadingLayout;
	private View loadingView;


	private Context appContext;
	private TextView messageView;
	private Animation loadingAnimation;
	private ImageArg imageArg;
	private View background;
	private View imageLayout;
	/**
	 * Set by finishLoading and cleared by showLoading.
	 */
	private boolean loaded = false;

	public CommImageTouchView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	private void showLoading() {
		loaded = false;
		imageView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		messageView.setText(R.string.comm_image_load_ing);
		loadingView.clearAnimation();
		loadingView.startAnimation(loadingAnimation);
	}

	private void init(Context context) {
		appContext = context.getApplicationContext();
		LayoutInflater inflater = LayoutInflater.from(appContext);
		// Inflating with this as the attached root makes the layout's views children of this
		// frame, so the lookups below resolve inside it.
		inflater.inflate(R.layout.comm_view_img_show, this);
		background = findViewById(R.id.comm_image_bg);
		imageLayout = findViewById(R.id.comm_rl_img);
		imageView = (CommImageOverlayView) findViewById(R.id.comm_image_touch_img);
		loadingLayout = findViewById(R.id.comm_image_touch_loading_layout);
		messageView = (TextView) findViewById(R.id.comm_image_touch_message);
		loadingView = findViewById(R.id.comm_image_touch_loading);
		loadingAnimation = AnimationUtils.loadAnimation(appContext, R.anim.comm_progress_load);
		// Clicks on the frame hide it, and the overlay's tap reports come back through touchEnd.
		setOnClickListener(this);
		imageView.setOverlayListener(this);
	}

	private void loadImage(String imageUrl) {
		// Callbacks drive the loading UI: started shows the spinner, complete hands the bitmap to
		// the overlay view, and cancelled reveals whatever the overlay already holds.
		ObbelixImageLoader.getInstance(getContext().getApplicationContext()).loadImage(imageUrl,
				new ObbelixImageLoader.ObbelixImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						finishLoading(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						imageView.setBgBmp(bitmap);
						finishLoading(true);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view) {
						// Failure goes through the main-thread handler with the code it matches
						// below, which shows the failure message.
						handler.sendEmptyMessage(10003);
						finishLoading(true);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						showLoading();
					}
				});
	}

	/**
	 * 隐藏进度条，显示图片
	 * 
	 * @param setVisible 是否加载成功
	 */
	private void finishLoading(boolean setVisible) {
		// setVisible only records success; the image view is shown either way.
		loaded = setVisible;
		imageView.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		loadingView.clearAnimation();
	}

	private void showLoadFailed() {
		loadingLayout.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		messageView.setText(R.string.comm_image_load_faile);
		loadingView.clearAnimation();
	}

	public void handleTap() {
		setVisibility(GONE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The tag, set when each animation starts, is false for a hide, so only the end of a hide
		// animation removes the frame.
		if (!(Boolean) imageLayout.getTag()) {// 关闭动画，结束后，隐藏本VIEW
			super.setVisibility(GONE);
		}
		this.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onClick(View view) {
		handleTap();
	}

	@Override
	public void onLongTouch() {
		if (!loaded) {
		}

	}

	/**
	 * 设置图片
	 * 
	 * @param imageArg
	 */
	public void setImageURL(ImageArg imageArg) {
		// imageArg must be non-null; it is kept as the pivot source for later visibility changes.
		// A blank URL shows an error toast and leaves visibility unchanged.
		this.imageArg = imageArg;
		if (imageArg.getDefaultBitmap() != null) {
			imageView.setBgBmp(imageArg.getDefaultBitmap());
		}
		String url=imageArg.getUrl();
		if (StringUtil.isNotBlank(url)) {
			setVisibility(View.VISIBLE);
			loadImage(url);
		} else {
			APPUtil.showToast(getContext().getString(R.string.comm_error_invalid_image_path));
		}
	}

	/**
	 * 设置显示状态
	 * 
	 * @param visibility
	 * @see View#setVisibility(int)
	 */
	@Override
	public void setVisibility(int visibility) {
		// Repeated requests for the current state are ignored. A non-visible request does not hide
		// at once: the frame stays on screen for the closing animation.
		if (visibility == getVisibility()) {
			return;
		}
		if (visibility == View.VISIBLE) {
			super.setVisibility(visibility);
		}
		if (null != visibilityListener) {
			visibilityListener.imageVisibility(visibility);
		}
		// Without an ImageArg there is no animation pivot, so only the listener is told.
		if (null == imageArg) {
			return;
		}

		if (visibility != View.VISIBLE) { // 显示关闭 动画效果
			AnimationSet animationSet = new AnimationSet(false);
			// Pivot fractions are relative to the layout's own size, so the image shrinks toward,
			// or grows from, that point; e.g. 0.5, 0.5 is the centre.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0, 1.0f, 0, Animation.RELATIVE_TO_SELF,
					imageArg.getPointX(), Animation.RELATIVE_TO_SELF, imageArg.getPointY());
			scaleAnimation.setDuration(300);
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0);
			animation.setDuration(300);
			animationSet.setAnimationListener(this);
			animation.setInterpolator(new AccelerateInterpolator());
			animationSet.addAnimation(scaleAnimation);
			animationSet.addAnimation(animation);
			imageLayout.startAnimation(animationSet);
			imageLayout.setTag(false);
			if (null != background) {
				AlphaAnimation animation2 = new AlphaAnimation(1.0f, 0);
				animation2.setDuration(300);
				animation2.setAnimationListener(this);
				background.startAnimation(animation2);
			}
		} else {// 显示 动画效果
			AnimationSet animationSet = new AnimationSet(false);
			ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF,
					imageArg.getPointX(), Animation.RELATIVE_TO_SELF, imageArg.getPointY());
			scaleAnimation.setDuration(300);
			scaleAnimation.setAnimationListener(this);
			AlphaAnimation animation = new AlphaAnimation(0, 1.0f);
			animation.setDuration(300);
			animationSet.setAnimationListener(this);
			animation.setInterpolator(new DecelerateInterpolator());
			animationSet.addAnimation(scaleAnimation);
			animationSet.addAnimation(animation);
			imageLayout.startAnimation(animationSet);
			imageLayout.setTag(true);
			if (null != background) {
				AlphaAnimation animation2 = new AlphaAnimation(0, 1.0f);
				animation2.setDuration(300);
				animation2.setAnimationListener(this);
				background.startAnimation(animation2);
			}
		}

	}

	public VisibilityListener visibilityListener;

	public void setVisibilityListener(VisibilityListener visibilityListener) {
		this.visibilityListener = visibilityListener;
	}

	/**
	 * Bound to the main looper, so the failure UI is updated on the UI thread whatever thread the
	 * loader calls back on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10003:
				finishLoading(false);// 停止进度条
				showLoadFailed();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public static interface VisibilityListener {
		public void imageVisibility(int visibility);
	}

	@Override
	public void touchEnd() {
		handleTap();
	}

	@Override
	public void touched() {

	}
}
