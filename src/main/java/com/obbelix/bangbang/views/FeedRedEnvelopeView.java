/*
 * Holds two images from the red_envelope layout: a shown image that slides in from the right and a
 * hidden one whose clicks go to RedEnvelopeHideClickListener. expand and collapse run 300 ms
 * horizontal slides on the shown image and give this view to their animation listeners.
 * pendingState (1 collapsed, 2 expanded) records the target of the latest slide, while state holds
 * the settled value. Once state is 2, collapse and reset return without doing anything.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obbelix.bangbang.R;

public class FeedRedEnvelopeView extends FrameLayout {

	ImageView shownView;
	ImageView hiddenView;
	/**
	 * Compared with state so that repeated expand or collapse calls are skipped.
	 */
	private int pendingState = 1;
	int state = 1;

	public FeedRedEnvelopeView(Context context) {
		super(context);
		init(context, null);
	}

	public FeedRedEnvelopeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context, Object object) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.red_envelope, this);

		shownView = (ImageView) findViewById(R.id.red_show);
		hiddenView = (ImageView) findViewById(R.id.red_hide);

		hiddenView.setOnClickListener(new RedEnvelopeHideClickListener(this));
	}

	public void expand() {
		this.setVisibility(View.VISIBLE);
		if (state == 2 || pendingState == 2) {
			return;
		}
		pendingState = 2;
		shownView.clearAnimation();
		// Starts 77.5% of the parent's width to the right and ends at its laid-out position, with
		// no vertical movement.
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.775f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		trans.setDuration(300);
		trans.setAnimationListener(new RedEnvelopeExpandListener(this));
		invalidate();
		shownView.startAnimation(trans);
	}

	/**
	 * Field initializers run before the constructor body, so handler exists before init. Messages
	 * with what 1 are the scheduled work that collapse, cancelScheduled and reset remove.
	 */
	Handler handler = new RedEnvelopeHandler(this);

	public void collapse() {
		handler.removeMessages(1);
		// Ignored once opened, or when a collapse is already the target.
		if (state == 2 || pendingState == 1) {
			return;
		}
		pendingState = 1;
		shownView.clearAnimation();
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.775f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		trans.setDuration(300);
		trans.setAnimationListener(new RedEnvelopeCollapseListener(this));
		invalidate();
		shownView.startAnimation(trans);
	}

	public void cancelScheduled() {
		handler.removeMessages(1);
	}

	public boolean isOpened() {
		return this.state == 2;
	}

	/**
	 * Returns to the collapsed look without animating by hiding the shown image and showing the
	 * hidden one.
	 */
	public void reset() {
		if (state != 2) {
			handler.removeMessages(1);
			shownView.clearAnimation();
			state = 1;
			pendingState = 1;
			shownView.setVisibility(View.GONE);
			hiddenView.setVisibility(View.VISIBLE);
		}
	}

	public void setShareClickListener(OnClickListener listener) {
		shownView.setOnClickListener(listener);
	}

}
