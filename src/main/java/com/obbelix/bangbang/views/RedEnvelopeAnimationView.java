/*
 * Builds an overlay with an envelope image, a title, content text, and share and cancel buttons,
 * sized to the screen width and popped open by a spring. The constructor inflates the layout,
 * decodes the three envelope layers, resizes their ImageViews, and creates the spring and a 300 ms
 * fade-out. animateOpen starts the spring, whose updates go to a ScaleSpringListener, and
 * setPopAnimationProgress scales the main layout. A share or cancel tap notifies the listener and
 * then fades the view out.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.util.ScreenUtil;
import com.obbelix.bangbang.R;

public class RedEnvelopeAnimationView extends FrameLayout implements View.OnClickListener {
	private final View mainLayout;
	private final Spring spring;
	private final SpringSystem springSystem;
	private Button shareButton;
	private AlphaAnimation fadeAnimation;
	private OnEnvelopeClickListener listener;

	private TextView titleText;
	private TextView contentText;
	private ImageView topImage;
	private ImageView contentImage;
	private ImageView bottomImage;

	private Bitmap contentBitmap, topBitmap, bottomBitmap;

	private BitmapFactory.Options decodeOptions;

	public RedEnvelopeAnimationView(Context context) {
		this(context, null);
	}

	public RedEnvelopeAnimationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RedEnvelopeAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mainLayout = LayoutInflater.from(context).inflate(R.layout.view_red_envelope, this)
			.findViewById(R.id.main_layout);
		// The mask view is made clickable so it consumes taps outside the envelope; its id has no
		// case in onClick, so those taps do nothing else.
		findViewById(R.id.mask_view).setOnClickListener(this);
		shareButton = (Button) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);

		findViewById(R.id.btn_cancel).setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tv_title);
		contentText = (TextView) findViewById(R.id.tv_content);
		topImage = (ImageView) findViewById(R.id.envelope_bg_top);
		contentImage = (ImageView) findViewById(R.id.envelope_content);
		bottomImage = (ImageView) findViewById(R.id.envelope_bg_bottom);

		springSystem = SpringSystem.create();
		// screenWidth must be set before scaleLayers, which compares the top layer's width against
		// it.
		screenWidth = ScreenUtil.getScreenWidth(context);
		loadBitmaps();
		scaleLayers();
		topImage.setImageBitmap(topBitmap);
		contentImage.setImageBitmap(contentBitmap);
		bottomImage.setImageBitmap(bottomBitmap);
		spring = springSystem.createSpring()
			.setSpringConfig(
				SpringConfig.fromBouncinessAndSpeed(5, 10))
			.addListener(new ScaleSpringListener(this));
		fadeAnimation = new AlphaAnimation(1.0F, 0.0F);
		fadeAnimation.setDuration(300L);
		fadeAnimation.setAnimationListener(new FadeAnimationListener(this));
	}

	private Bitmap decodeBitmap(int resId) {
		// Purgeable, input-shareable decoding lets older Android versions drop the pixel data
		// under memory pressure and decode it again when it is drawn.
		decodeOptions.inInputShareable = true;
		decodeOptions.inPurgeable = true;
		return BitmapFactory.decodeStream(getResources().openRawResource(resId),
			null, decodeOptions);
	}

	private void loadBitmaps() {
		decodeOptions = new BitmapFactory.Options();

		try {
			contentBitmap = decodeBitmap(R.drawable.image_red_envelope_content);
			topBitmap = decodeBitmap(R.drawable.image_red_envelope_bg_top);
			bottomBitmap = decodeBitmap(R.drawable.image_red_envelope_bg_bottom);
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError, any layer already decoded is recycled, and all three are
			// decoded again at inSampleSize 2, which halves each dimension and quarters the pixel
			// count. A second failure leaves the layers it did not reach null.
			if (contentBitmap != null) {
				contentBitmap.recycle();
				contentBitmap = null;
			}
			if (topBitmap != null) {
				topBitmap.recycle();
				topBitmap = null;
			}
			if (bottomBitmap != null) {
				bottomBitmap.recycle();
				bottomBitmap = null;
			}
			decodeOptions.inSampleSize = 2;
			try {
				contentBitmap = decodeBitmap(R.drawable.image_red_envelope_content);
				topBitmap = decodeBitmap(R.drawable.image_red_envelope_bg_top);
				bottomBitmap = decodeBitmap(R.drawable.image_red_envelope_bg_bottom);
			} catch (OutOfMemoryError e2) {
				e2.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void scaleLayers() {
		// Resizing is skipped unless all three bitmaps decoded, and also when the top layer
		// already matches the screen width.
		if ((topBitmap != null) && (contentBitmap != null)
			&& (bottomBitmap != null)) {
			if (topBitmap.getWidth() == screenWidth) {
				return;
			}
			// One scale, from the top layer's width to the screen width, is applied to all three
			// layers so they stay in proportion. For example, a 720 px wide top on a 1080 px
			// screen gives 1.5, so a 200 px high top becomes 300 px.
			float scale = 1.0F * screenWidth / topBitmap.getWidth();

			RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topImage
				.getLayoutParams();
			topParams.width = screenWidth;
			topParams.height = ((int) (topBitmap.getHeight() * scale));

			RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentImage
				.getLayoutParams();
			contentParams.width = ((int) (contentBitmap.getWidth() * scale));
			contentParams.height = ((int) (contentBitmap.getHeight() * scale));

			RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomImage
				.getLayoutParams();
			bottomParams.width = screenWidth;
			bottomParams.height = ((int) (bottomBitmap.getHeight() * scale));
		}
	}

	/**
	 * Field initializers run before the constructor body, so the constructor's later assignment of
	 * the screen width replaces this 0.
	 */
	int screenWidth = 0;

	public void fadeOut() {
		startAnimation(fadeAnimation);
	}

	public void animateOpen(boolean state) {
		// The spring always restarts from 0; with state false the end value equals the start, so
		// nothing moves.
		spring.setCurrentValue(0.0D);
		spring.setEndValue(state ? 1.0D : 0.0D);
	}

	public OnEnvelopeClickListener getOnEnvelopeClickListener() {
		return this.listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
			case R.id.btn_share:
				// The listener is notified before the fade starts, and the fade runs even when no
				// listener is set.
				if (this.listener != null) {
					this.listener.onShareClick();
				}
				fadeOut();
				break;
			case R.id.btn_cancel:
				if (this.listener != null) {
					this.listener.onCancelClick();
				}
				fadeOut();
				break;
		}
	}

	public void setContent(String word) {
		this.contentText.setText(word);
	}

	public void setOnEnvelopeClickListener(OnEnvelopeClickListener listener) {
		this.listener = listener;
	}

	public void setPopAnimationProgress(float scaleProgress) {
		// Scales the main layout equally in both axes through ViewHelper, so it also works on
		// older Android versions; 1.0 is full size.
		ViewHelper.setScaleX(this.mainLayout, scaleProgress);
		ViewHelper.setScaleY(this.mainLayout, scaleProgress);
	}

	public void setShareBtnContent(String text) {
		this.shareButton.setText(text);
	}

	public void setTitle(String title) {
		this.titleText.setText(title);
	}

	public static abstract interface OnEnvelopeClickListener {
		public abstract void onCancelClick();

		public abstract void onShareClick();
	}
}
