/*
 * Shows either a loading state with a bouncing bitmap or a static image with a status text or hint
 * line, in a layout inflated from view_beat_loading. BeatDrawable drives itself: start sets a flag
 * and invalidates, and each draw samples its AnimationSet at the current uptime and schedules the
 * next redraw 30 ms later, restarting the set when it ends, until stop clears the flag. One image
 * view serves every state, holding the drawable as background while loading and a drawable
 * resource otherwise. Taps reach OnReloadListener only while the view is clickable. The skin is
 * reapplied on init and whenever the window turns visible, but only when the skin name has
 * changed.
 */
package com.obbelix.bangbang.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;

@SuppressLint("NewApi")
public class BeatLoadingView extends FrameLayout implements View.OnClickListener {
	private BeatDrawable beatDrawable;

	private OnReloadListener onReloadListener;

	/**
	 * Null at start, so the first skinChanged call reports a change.
	 */
	private String lastSkinName;

	private class BeatDrawable extends Drawable implements Runnable {
		/**
		 * In dp; drawSize holds it in pixels and is both the intrinsic size and the height of the
		 * box the bitmap moves in. frameDuration is the delay between redraws in ms.
		 */
		private final int frameSize = 64;
		private final int frameDuration = 30;
		private final int drawSize;

		private final int bitmapWidth;
		private AnimationSet animationSet;
		private Transformation transformation = new Transformation();

		private boolean animating = false;
		private Matrix matrix = new Matrix();

		private Bitmap bitmap;

		/**
		 * Builds one 1400 ms cycle: a drop by jumpHeight while stretching (0–450 ms), a squash and
		 * stretch around the point (0, drawSize) (450–950 ms), then a rise back while scaling
		 * (950–1400 ms). The x factors multiply to 0.8 × 1.5625 × 0.64 × 1.25 = 1 and the y
		 * factors to 1.2 × 0.6944 × 1.44 ÷ 1.2 ≈ 1, so each cycle ends where it began.
		 */
		public BeatDrawable(Bitmap bitmap) {
			this.bitmap = bitmap;

			drawSize = ToastUtil.dpToPx(getContext(), frameSize);

			bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();

			// Example: drawSize 192 px (64 dp at density 3) and a 60 px tall bitmap give moveY 72
			// and jumpHeight 120, so at the bottom of the drop the bitmap ends 12 px above the
			// box's lower edge.
			int moveY = (int) (bitmapHeight * 1.2);
			int jumpHeight = drawSize - moveY;

			// 设置动画
			animationSet = new AnimationSet(false);

			// The set was built with shareInterpolator false, so each child keeps the curve
			// assigned to it here.
			AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
			DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

			TranslateAnimation translateAnimationUp = new TranslateAnimation(0, 0, 0, jumpHeight);
			translateAnimationUp.setDuration(450);
			translateAnimationUp.setInterpolator(accelerateInterpolator);

			ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.8f, 1, 1.2f);
			scaleAnimation.setDuration(450);
			scaleAnimation.setInterpolator(accelerateInterpolator);
			animationSet.addAnimation(scaleAnimation);

			animationSet.addAnimation(translateAnimationUp);

			scaleAnimation = new ScaleAnimation(1, 1.5625f, 1, 0.6944444f, 0, drawSize);
			scaleAnimation.setStartOffset(450);
			scaleAnimation.setInterpolator(new DecelerateInterpolator(1.1f));
			scaleAnimation.setDuration(250);
			animationSet.addAnimation(scaleAnimation);

			scaleAnimation = new ScaleAnimation(1, 0.64000005f, 1, 1.44f, 0, drawSize);
			scaleAnimation.setStartOffset(700);
			scaleAnimation.setInterpolator(new AccelerateInterpolator(1.1f));
			scaleAnimation.setDuration(250);
			animationSet.addAnimation(scaleAnimation);

			TranslateAnimation translateAnimationDown = new TranslateAnimation(0, 0, 0, -jumpHeight);
			translateAnimationDown.setStartOffset(950);
			translateAnimationDown.setDuration(450);
			translateAnimationDown.setInterpolator(decelerateInterpolator);

			scaleAnimation = new ScaleAnimation(1, 1.25f, 1, 1 / 1.2f);
			scaleAnimation.setStartOffset(950);
			scaleAnimation.setDuration(450);
			scaleAnimation.setInterpolator(decelerateInterpolator);

			animationSet.addAnimation(translateAnimationDown);
			animationSet.addAnimation(scaleAnimation);

			// The pivots above are absolute pixel values, so the zero sizes given here don't
			// change them.
			animationSet.initialize(0, 0, 0, 0);
		}

		public void start() {
			animating = true;
			invalidateSelf();
		}

		/**
		 * Only clears the flag: a redraw already scheduled still runs once, draws the bitmap
		 * untransformed and schedules nothing more, which ends the loop.
		 */
		public void stop() {
			animating = false;
		}

		/**
		 * The matrix is reset every frame, so when not animating the bitmap is drawn at rest.
		 */
		@Override
		public void draw(Canvas canvas) {
			matrix.reset();

			if (animating) {
				boolean more = animationSet.getTransformation(SystemClock.uptimeMillis(),
						transformation);

				// Scheduled before the end check so a next frame always follows; when the set has
				// finished, start() makes that frame begin a fresh cycle.
				scheduleSelf(this, SystemClock.uptimeMillis() + frameDuration);

				if (!more) {
					animationSet.start();
				}

				Matrix matrix2 = transformation.getMatrix();
				matrix.set(matrix2);
			}

			// preTranslate puts the bitmap's horizontal centre at x 0 before the animation matrix,
			// so scaling about x 0 acts on the centre; postTranslate then centres it in the
			// drawSize-wide box. Integer division drops half a pixel for odd widths.
			matrix.preTranslate(-bitmapWidth / 2, 0);
			matrix.postTranslate(drawSize / 2, 0);
			canvas.save();
			canvas.concat(matrix);
			canvas.drawBitmap(bitmap, 0, 0, null);

			canvas.restore();
		}

		@Override
		public int getIntrinsicHeight() {
			return drawSize;
		}

		@Override
		public int getIntrinsicWidth() {
			return drawSize;
		}

		@Override
		public int getOpacity() {
			return 0;
		}

		/**
		 * Posted by scheduleSelf; each run triggers the next draw, which schedules the one after.
		 */
		@Override
		public void run() {
			invalidateSelf();
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}
	}

	public BeatLoadingView(Context context) {
		super(context);
		init(context);
	}

	public BeatLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BeatLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_beat_loading, this);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.beatload_sphere);
		beatDrawable = new BeatDrawable(bitmap);

		// Set as the view's background, so the drawable's invalidateSelf and scheduleSelf calls
		// reach this image view.
		findViewById(R.id.beat_loading_img).setBackgroundDrawable(beatDrawable);

		// setOnClickListener also makes the view clickable, so after init taps reach onClick until
		// a show method changes clickability.
		setClickable(false);
		setOnClickListener(this);

		// Runs with lastSkinName null, so the current skin is applied at once, except in the
		// layout editor.
		applySkinIfChanged();
	}

	private void showLoadingContent() {
		findViewById(R.id.beat_loading_img).setBackgroundDrawable(beatDrawable);
		setContentText("加载中...");
	}

	/**
	 * Restores the animated drawable, which the static methods replace, shows the loading text and
	 * makes the view ignore taps.
	 */
	public void showLoading() {
		setVisibility(VISIBLE);
		findViewById(R.id.beat_loading_img).setVisibility(VISIBLE);
		showLoadingContent();
		if (beatDrawable != null) {
			beatDrawable.stop();
			beatDrawable.start();
		}

		setClickable(false);
	}

	/**
	 * gone true hides the whole view; false keeps it visible and clickable with only the image
	 * hidden. The animation stops either way and the texts are left as they were.
	 */
	public void setLoadingVisible(boolean gone) {
		if (beatDrawable != null) {
			beatDrawable.stop();
		}
		findViewById(R.id.beat_loading_img).setVisibility(View.GONE);
		if (gone) {
			setVisibility(GONE);
			setClickable(false);
		} else {
			setVisibility(VISIBLE);
			setClickable(true);
		}
	}

	//只显示图片和文字
	public void showBackgroundText(int backgroundId, String text) {
		// Replaces the animated drawable with the given resource; an OutOfMemoryError while
		// loading it is only logged, and the image view is shown anyway. Null text hides the
		// status line, the hint line is always hidden, and clickability is left unchanged.
		setVisibility(VISIBLE);
		if (beatDrawable != null) {
			beatDrawable.stop();
		}
		try {
			findViewById(R.id.beat_loading_img).setBackgroundResource(backgroundId);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.beat_loading_img).setVisibility(VISIBLE);
		TextView beatLoadingText = ((TextView) findViewById(R.id.skin_beat_loading_text));
		if (text != null) {
			beatLoadingText.setText(text);
			beatLoadingText.setVisibility(VISIBLE);
		} else {
			beatLoadingText.setVisibility(GONE);
		}
		((TextView) findViewById(R.id.skin_hint_text)).setVisibility(GONE);
	}

	//显示图片 和 提示 文字
	public void showBackgroundHint(int backgroundId, String hintText) {
		// Mirrors showBackgroundText for the hint line, except that an empty hint, not just null,
		// hides it.
		setVisibility(VISIBLE);
		if (beatDrawable != null) {
			beatDrawable.stop();
		}
		try {
			findViewById(R.id.beat_loading_img).setBackgroundResource(backgroundId);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.beat_loading_img).setVisibility(VISIBLE);
		TextView textView = (TextView) findViewById(R.id.skin_hint_text);
		if (!TextUtils.isEmpty(hintText)) {
			textView.setText(hintText);
			textView.setVisibility(VISIBLE);
		} else {
			textView.setVisibility(GONE);
		}
		findViewById(R.id.skin_beat_loading_text).setVisibility(GONE);
	}

	/**
	 * True whenever the container is visible, including the static image states.
	 */
	public boolean isLoadingVisible() {
		return getVisibility() == VISIBLE;
	}

	public void showClickableHint(int backgroundId, String hintText) {
		setClickable(true);
		showBackgroundHint(backgroundId, hintText);
	}

	/**
	 * skinChanged runs first and records the current name even in the layout editor, where
	 * applying is skipped; the result is true only when the skin was applied.
	 */
	public boolean applySkinIfChanged() {
		boolean ret = false;

		if (skinChanged() && !isInEditMode()) {
			ConfigStore.applySkin(getContext(), getClass().getSimpleName(), this);
			ret = true;
		}

		return ret;
	}

	/**
	 * On a change it stores the new name, so a second call returns false until the skin changes
	 * again.
	 */
	public boolean skinChanged() {
		SkinManager skinManager = SkinManager.getInstance(getContext());

		boolean ret;
		if (skinManager.getSkinName().equals(lastSkinName)) {
			ret = false;
		} else {
			lastSkinName = skinManager.getSkinName();
			ret = true;
		}

		return ret;
	}

	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		super.dispatchWindowVisibilityChanged(visibility);

		// Applies a skin that changed while the window was hidden.
		if (visibility == View.VISIBLE) {
			applySkinIfChanged();
		}
	}

	/**
	 * Made clickable so a tap calls onReload.
	 */
	public void showNoNetwork() {
		showBackgroundText(R.drawable.more_invitation_image_none, getResources().getString(R.string.setting_active_no_network));
		setClickable(true);
	}

	public void stopLoading() {
		setLoadingVisible(true);
	}

	public void hideAll() {
		setLoadingVisible(true);
	}

	/** Same as setLoadingVisible: true hides the view. */
	public void setLoading(boolean gone) {
		setLoadingVisible(gone);
	}

	/**
	 * Unlike showNoNetwork, leaves clickability as the previous state set it.
	 */
	public void showEmpty() {
		setStaticBackground(R.drawable.respage_img_empty);
	}

	/** Like showNoNetwork, with the given message. */
	public void showError(String message) {
		showBackgroundText(R.drawable.more_invitation_image_none, message);
		setClickable(true);
	}

	public void showRefresh() {
		showNoNetwork();
	}

	public void setStaticBackground(int resourseBackground) {
		showBackgroundText(resourseBackground,null);
	}

	public OnReloadListener getOnReloadListener() {
		return onReloadListener;
	}

	/**
	 * A null listener makes taps do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (onReloadListener != null) {
			onReloadListener.onReload();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Shows the status line, hides the hint and makes the container visible, leaving the image and
	 * animation as they are.
	 */
	public void setContentText(String text) {
		((TextView) findViewById(R.id.skin_beat_loading_text)).setText(text);
		findViewById(R.id.skin_beat_loading_text).setVisibility(View.VISIBLE);
		findViewById(R.id.skin_hint_text).setVisibility(View.GONE);
		setVisibility(VISIBLE);
	}

	public void setOnReloadListener(OnReloadListener onReloadListener) {
		this.onReloadListener = onReloadListener;
	}

	public static interface OnReloadListener {
		public void onReload();
	}
}
