/*
 * Shows one of three loading states from an inflated layout: a frame animation that reports its
 * end through AnimationEndListener, an image with hint text, or a bar sliding over a screen-width
 * background. Each show method makes the view visible and calls stopAnimation, then toggles the
 * loading image, hint text and slide layout so only one state shows. loadingAnimation and
 * hideRunnable are shared between calls, and cancelLoading stops both the animation and the
 * pending end callback.
 */
package com.obbelix.bangbang.feed.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.feed.FeedResources;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.ScreenUtils;

/**
 * 滑屏页面加载的效果实现
 */
public class FeedLoadingView extends FrameLayout
{
	// 加载时的动画
	private AnimationDrawable loadingAnimation;
	/**
	 * Kept from init so loadPreBackground can read the screen width.
	 */
	private Context context;
	private ImageView preBgBar;
	private ImageView preBg;
	// 特殊动画
	private Animation slideAnimation;
	private TextView hintText;
	private FrameLayout newAnimLayout;
	private ImageView loadingImg;
	// 动画关联的呼出
	private Runnable hideRunnable;

	public FeedLoadingView(Context context)
	{
		super(context);
		init(context, null);
	}

	public FeedLoadingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public FeedLoadingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		this.context = context;
		// -1 means no feedLoadBackground attribute was given, so the image keeps the background
		// from the inflated layout.
		int loading = -1;
		if (attrs != null)
		{
			TypedArray ta = getContext().obtainStyledAttributes(attrs,
					FeedResources.styleable.FeedLoadingView);
			loading = ta.getResourceId(FeedResources.styleable.FeedLoadingView_feedLoadBackground,
					-1);
			ta.recycle();
		}
		LayoutInflater.from(context).inflate(FeedResources.layout.feed_view_loading, this);
		loadingImg = (ImageView) findViewById(FeedResources.id.feed_loading_img);
		hintText = (TextView) findViewById(FeedResources.id.feed_hint_text);
		newAnimLayout = (FrameLayout) findViewById(FeedResources.id.feed_new_anim);
		preBgBar = (ImageView) findViewById(FeedResources.id.pre_bg_bar);
		preBg = (ImageView) findViewById(FeedResources.id.pre_bg);
		loadPreBackground();
		if (loading != -1)
		//设置默认的加载条
		{
			// A large frame animation can run out of memory; the error is only logged and the
			// previous background stays.
			try
			{
				loadingImg.setBackgroundResource(loading);
			} catch (OutOfMemoryError e)
			{
				BBLog.w("feedlog", e);
			} catch (Exception e)
			{
				BBLog.w("feedlog", e);
			}
		}
		// Only an AnimationDrawable background is kept for starting; any other drawable leaves
		// loadingAnimation null.
		Drawable backgroundDrawable = loadingImg.getBackground();
		if (backgroundDrawable instanceof AnimationDrawable)
		{
			loadingAnimation = (AnimationDrawable) backgroundDrawable;
		}
	}

	/**
	 * 按屏幕宽度等比缩放图片
	 */
	public static Bitmap scaleBitmap(Bitmap bm, int screenWidth)
	{
		int bmpWidth = bm.getWidth();
		int bmpHeight = bm.getHeight();
		// One factor taken from the width scales both axes, keeping the aspect ratio; e.g. a
		// 360x120 bitmap on a 1080 px wide screen gets factor 3 and becomes 1080x360.
		float scaleWidth = ((float) screenWidth) / bmpWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bmpWidth, bmpHeight, matrix,
				true);
		return resizedBitmap;
	}

	private void loadPreBackground()
	{
		// The cast requires comm_pre_bg to be a bitmap resource.
		Bitmap pre_bg = ((BitmapDrawable) getResources().getDrawable(
				FeedResources.drawable.comm_pre_bg)).getBitmap();
		int screenWidth = ScreenUtils.getScreenWidth(context);
		Bitmap scaleBitmap = scaleBitmap(pre_bg, screenWidth);
		preBg.setImageBitmap(scaleBitmap);
	}

	/**
	 * 停止动画
	 */
	public void stopAnimation()
	{
		if (loadingAnimation != null)
		{
			loadingAnimation.stop();
			// Setting it to null also makes an already posted hideRunnable skip its listener.
			loadingAnimation = null;
		}
		//特殊动画关闭
		if (slideAnimation != null && preBgBar != null)
		{
			slideAnimation.cancel();
			preBgBar.clearAnimation();
		}
	}

	/**
	 * 加载某一个图片
	 * @param loadResId  动画资源ID
	 * @param l          结束呼回对象
     */
	public void showAnimationLoading(final int loadResId, final AnimationEndListener l)
	{
		setVisibility(View.VISIBLE);
		// Stopping first drops the old animation reference; with loadResId -1 no new one is read,
		// so nothing is started or timed.
		stopAnimation();
		if (loadResId != -1)
		{
			try
			{
				findViewById(FeedResources.id.feed_loading_img)
						.setBackgroundResource(loadResId);
			} catch (OutOfMemoryError e)
			{
				BBLog.w("feedlog", e);
			} catch (Exception e)
			{
				BBLog.w("feedlog", e);
			}
			Drawable backgroundDrawable = loadingImg.getBackground();
			if (backgroundDrawable instanceof AnimationDrawable)
			{
				loadingAnimation = (AnimationDrawable) backgroundDrawable;
			}
		}
		loadingImg.setVisibility(View.VISIBLE);
		hintText.setVisibility(View.INVISIBLE);
		newAnimLayout.setVisibility(View.GONE);
		int duration = 0;
		if (loadingAnimation != null)
		{
			loadingAnimation.stop();
			loadingAnimation.start();
			// Sums all frame durations, e.g. 10 frames of 80 ms give 800 ms, and the callback
			// fires 100 ms after that.
			for (int i = 0; i < loadingAnimation.getNumberOfFrames(); ++i)
			{
				duration += loadingAnimation.getDuration(i);
			}
			// Removing the earlier callback leaves only one end notification pending.
			if (hideRunnable != null)
			{
				removeCallbacks(hideRunnable);
			}
			hideRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					if (loadingAnimation != null)
					{
						// 动画关闭时，需要重置
						if (l != null)
						{
							loadingAnimation = null;
							l.onAnimationEnd();
						}
					}
				}
			};
			postDelayed(hideRunnable, duration + 100);
		}
	}

	public void showHintLoading(int loadingResourceId, String hint)
	{
		setVisibility(View.VISIBLE);
		stopAnimation();
		try
		{
			// loadingAnimation is not reassigned here, so this background is neither started nor
			// tracked by the animation methods.
			findViewById(FeedResources.id.feed_loading_img).setBackgroundResource(
					loadingResourceId);
		} catch (OutOfMemoryError e)
		{
			BBLog.w("feedlog", e);
		} catch (Exception e)
		{
			BBLog.w("feedlog", e);
		}
		// A null hint keeps the previous text.
		if (hint != null)
		{
			hintText.setText(hint);
		}
		loadingImg.setVisibility(View.VISIBLE);
		hintText.setVisibility(View.VISIBLE);
		newAnimLayout.setVisibility(View.GONE);

	}

	public void startSlideAnimation(Context context)
	{
		setVisibility(View.VISIBLE);
		stopAnimation();
		loadingImg.setVisibility(View.GONE);
		hintText.setVisibility(View.GONE);
		newAnimLayout.setVisibility(View.VISIBLE);
		// Moves the bar from a quarter screen width to the left up to a full screen width to the
		// right, e.g. -270 to 1080 px on a 1080 px screen, repeating every 1200 ms with a
		// decelerating curve.
		slideAnimation = new TranslateAnimation(
				-ScreenUtils.getScreenWidth(context) / 4,
				ScreenUtils.getScreenWidth(context), 0, 0);
		slideAnimation.setDuration(1200);
		slideAnimation.setFillAfter(true);
		slideAnimation.setRepeatCount(Animation.INFINITE);
		slideAnimation.setInterpolator(context,
				android.R.interpolator.decelerate_cubic);
		preBgBar.startAnimation(slideAnimation);
	}

	public void cancelLoading()
	{
		stopAnimation();
		// stopAnimation leaves the posted callback in place, so it is removed here too.
		if (hideRunnable != null)
		{
			removeCallbacks(hideRunnable);
		}
	}

	public interface AnimationEndListener
	{

		/**
		 * 动画结束处理
		 */
		void onAnimationEnd();
	}
}
