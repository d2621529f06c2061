/*
 * Shows a loading animation or a text message in a frame inflated from view_feed_loading, which
 * holds an image and a hint text. The image's background comes from the first styled attribute or
 * from show, and it is played when it is an AnimationDrawable. show also posts a
 * FeedLoadingFinishRunnable carrying the caller's callback for when the frames end, and hide
 * cancels both. The view registers itself with ConfigStore under its simple class name at
 * construction and whenever its window becomes visible.
 */
package com.obbelix.bangbang.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbelix.bangbang.AppAttrs;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore;

@SuppressLint("NewApi")
public class FeedLoadingView extends FrameLayout {
	/**
	 * Null whenever stopAnimation has run or the background is not an AnimationDrawable.
	 */
	AnimationDrawable animation;
	/**
	 * The last posted finish runnable, kept so that hide or a new show can remove it.
	 */
	private Runnable hideRunnable;

	public interface LoadingCallback {
		void onFinish();
	}

	public FeedLoadingView(Context context) {
		super(context);
		init(context, null);
	}

	public FeedLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public FeedLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		int bgId = -1;
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					AppAttrs.Styleables.FeedLoadingView);
			// Index 0 of the FeedLoadingView styleable is read as a resource id; -1 means none was
			// given.
			bgId = a.getResourceId(0, -1);
			a.recycle();
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_feed_loading, this);
		if (bgId != -1) {
			// Decoding a large background can throw OutOfMemoryError; that and any other failure
			// are printed, and the image keeps its layout background.
			try {
				findViewById(R.id.feed_loading_img).setBackgroundResource(bgId);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		Drawable background = findViewById(R.id.feed_loading_img)
				.getBackground();
		if (background instanceof AnimationDrawable) {
			animation = (AnimationDrawable) background;
		}

		// Skipped in layout-editor preview.
		if (!this.isInEditMode()) {
			this.tryRegister();
		}
	}

	private void stopAnimation() {
		if (animation != null) {
			animation.stop();
			animation = null;
		}
	}

	/**
	 * Leaves visibility unchanged and only stops the animation and the pending finish callback.
	 */
	public void hide() {
		stopAnimation();
		if (hideRunnable != null) {
			this.removeCallbacks(hideRunnable);
		}
	}

	public void show(int bgId, LoadingCallback callback) {
		this.setVisibility(View.VISIBLE);
		// The current animation is stopped and forgotten first, so with bgId -1 no animation is
		// found, nothing plays and callback is never posted.
		stopAnimation();
		if (bgId != -1) {
			try {
				findViewById(R.id.feed_loading_img)
						.setBackgroundResource(bgId);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Drawable background = findViewById(R.id.feed_loading_img)
					.getBackground();
			if (background instanceof AnimationDrawable) {
				animation = (AnimationDrawable) background;
			}
		}
		findViewById(R.id.feed_loading_img).setVisibility(View.VISIBLE);
		findViewById(R.id.feed_hint_text).setVisibility(View.INVISIBLE);
		if (animation != null) {
			// Stopping first makes start replay from the first frame even if the animation was
			// running.
			animation.stop();
			animation.start();

			// run the callback once all frames have played
			int delay = 0;
			// The delay is the sum of the frame durations plus 100 ms; for example, 8 frames of
			// 100 ms post the runnable after 900 ms. Any earlier runnable is removed, so only the
			// latest callback fires.
			for (int i = 0; i < animation.getNumberOfFrames(); i++) {
				delay += animation.getDuration(i);
			}
			if (hideRunnable != null) {
				this.removeCallbacks(hideRunnable);
			}
			hideRunnable = new FeedLoadingFinishRunnable(this, callback);
			this.postDelayed(hideRunnable, delay + 100);
		}
	}

	public boolean tryRegister() {
		// isRegistrable always returns true, so this always registers and returns true.
		if (isRegistrable()) {
			ConfigStore.register(this.getContext(), this.getClass().getSimpleName(),
					this);
			return true;
		}
		return false;
	}

	public boolean isRegistrable() {
		return true;
	}

	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		super.dispatchWindowVisibilityChanged(visibility);
		// Registration is repeated on every return to visible.
		if (visibility == View.VISIBLE) {
			this.tryRegister();
		}
	}

	/**
	 * Swaps the animation for the hint text and makes the whole view visible.
	 */
	public void setMessageText(String txt) {
		stopAnimation();
		findViewById(R.id.feed_loading_img).setVisibility(View.INVISIBLE);
		TextView hint = (TextView) findViewById(R.id.feed_hint_text);
		hint.setText(txt);
		hint.setVisibility(View.VISIBLE);
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows resId as a still background with the hint text visible alongside it.
	 */
	public void setStaticBackground(int resId) {
		this.setVisibility(View.VISIBLE);
		stopAnimation();
		try {
			findViewById(R.id.feed_loading_img).setBackgroundResource(resId);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.feed_loading_img).setVisibility(View.VISIBLE);
		findViewById(R.id.feed_hint_text).setVisibility(View.VISIBLE);
	}
}
