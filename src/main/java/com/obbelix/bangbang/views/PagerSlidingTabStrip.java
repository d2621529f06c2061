/*
 * Shows a horizontally scrolling row of tabs, one per ViewPager page, with an indicator that
 * slides between tabs as the pages scroll. setViewPager stores the pager and layout options, then
 * calls updateTabs, which rebuilds the children of tabsContainer from the adapter. A tab is an
 * image button when the adapter implements TabTitleProvider and a text view from the page title
 * otherwise. PageChangeListener writes currentPosition and positionOffset, scrolls the strip and
 * invalidates it. onDraw then blends the indicator between the current and next tab and recolors
 * tab text from those two fields. Nothing in this class registers the listener with the pager.
 */
package com.obbelix.bangbang.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.util.ScreenUtil;
import com.obbelix.bangbang.AppAttrs;
import com.obbelix.bangbang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * The returned int goes straight to ImageButton.setImageResource, so implementations return a
	 * drawable resource id per position.
	 */
	public interface TabTitleProvider {
		int getTabTitle(int position);
	}

	/**
	 * The constructor reads only index 0 (textSize) from this array.
	 */
	private static final int[] textAttrs = new int[] {
			android.R.attr.textSize,
			android.R.attr.textColor
	};

	/**
	 * Only onPageScrolled writes positionOffset, so the indicator moves only once this listener is
	 * attached to the pager.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(final int state) {
			// When a drag or fling settles, the strip snaps to the selected tab with no partial
			// offset.
			if (viewPager != null)
				if (state == ViewPager.SCROLL_STATE_IDLE)
					scrollToChild(viewPager.getCurrentItem(), 0);
		}

		@Override
		public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
			// ViewPager reports the left page and the fraction, from 0 up to but not including 1,
			// toward position + 1.
			currentPosition = position;
			PagerSlidingTabStrip.this.positionOffset = positionOffset;

			// The strip scrolls in proportion to the swipe: a 200px tab at offset 0.25 adds 50px
			// to that tab's left edge.
			final View selectedTab = tabsContainer.getChildAt(position);
			if (selectedTab != null)
				scrollToChild(position, (int) (selectedTab.getWidth() * positionOffset));

			invalidate();
		}

		@Override
		public void onPageSelected(final int position) {}
	}

	/**
	 * Keeps currentPosition across a save and restore, on top of the scroll view's own state; the
	 * constructor and writeToParcel must read and write in the same order.
	 */
	static class SavedState extends BaseSavedState {

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(final Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(final int size) {
				return new SavedState[size];
			}
		};

		int position;

		private SavedState(final Parcel in) {
			super(in);
			position = in.readInt();
		}

		public SavedState(final Parcelable state) {
			super(state);
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(position);
		}
	}

	/**
	 * Package-visible; written by the listener, by the one-shot layout callback in updateTabs and
	 * by onRestoreInstanceState.
	 */
	int currentPosition = 0;
	private float positionOffset = 0f;

	private int indicatorColor = 0xFF666666;

	private boolean shouldExpand = false;
	private boolean allCaps = true;

	/**
	 * Gap in px kept between a scrolled-to tab and the left edge; the value here is in dp until
	 * the constructor converts it.
	 */
	private int scrollOffset = 52;

	private int dividerPadding = 12;
	private int tabPaddingLeftRight = 12;
	private LinearLayout tabsContainer;
	ViewPager viewPager;

	private int tabCount;

	private int indicatorHeight;

	/**
	 * Treated as sp until the constructor converts it to px; setTextSize afterwards takes px
	 * directly.
	 */
	private int textSize = 14;
	private int selectedTextColor;
	private int textColor;
	private Typeface typeface = null;
	private int typefaceStyle = Typeface.BOLD;

	private Paint dividerPaint;
	private Paint indicatorPaint;

	private int lastScrollX = 0;

	private int tabBackgroundResId = R.drawable.background_tab;

	private Locale locale;
	private LinearLayout.LayoutParams wrapTabParams;
	private LinearLayout.LayoutParams expandTabParams;

	/**
	 * With non-null customTabLayoutParams, this makes every tab use those params without padding;
	 * the flag alone also makes onDraw draw an underline instead of a circle.
	 */
	private boolean customTabParams;
	private LinearLayout.LayoutParams customTabLayoutParams;

	private List<Drawable> tabBackgrounds = new ArrayList<Drawable>();

	private Drawable.ConstantState tabBackgroundState;
	private int circleColor;
	/**
	 * Tabs built while this is true get no focus or click listener, so it must be set before
	 * setViewPager to apply.
	 */
	private boolean justShow;

	public PagerSlidingTabStrip(final Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// fillViewport lets weighted tabs stretch across the full width, and setWillNotDraw(false)
		// is needed for onDraw to run on this ViewGroup.
		setFillViewport(true);
		setWillNotDraw(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The indicator is 2dp high, so a density of 3 gives 6px.
		indicatorHeight = (int) (ScreenUtil.getDensity(getContext()) * 2f);
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
		tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, dm);

		// get system attrs (android:textSize and android:textColor)
		TypedArray a = context.obtainStyledAttributes(attrs, textAttrs);
		// An android:textSize set in XML replaces the converted default.
		textSize = a.getDimensionPixelSize(0, textSize);
		a.recycle();

		// get custom attrs
		a = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.PagerSlidingTabStrip);

		dividerPadding = a.getDimensionPixelSize(5, dividerPadding);
		tabPaddingLeftRight = a.getDimensionPixelSize(6, tabPaddingLeftRight);
		tabBackgroundResId = a.getResourceId(8, tabBackgroundResId);
		shouldExpand = a.getBoolean(9, shouldExpand);
		scrollOffset = a.getDimensionPixelSize(7, scrollOffset);
		allCaps = a.getBoolean(10, allCaps);

		a.recycle();

		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);

		wrapTabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// A zero width with weight 1 gives each expanded tab an equal share of the width.
		expandTabParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F);
		if (locale == null) locale = getResources().getConfiguration().locale;

		// refreshTabs only returns isLayoutReady(), which is always true; tabs are actually built
		// when setViewPager runs.
		if (!isInEditMode()) refreshTabs();
	}

	private void addIconTab(final int position, final int resId) {
		ImageButton tab = new ImageButton(getContext());

		tab.setImageResource(resId);
		addViewTab(position, tab);

	}

	/**
	 * The click handler captures position and calls viewPager, so the pager has to be set before
	 * tabs exist; updateTabs ensures this. Every tab shares the single custom params object, and
	 * those tabs get no horizontal padding.
	 */
	private void addViewTab(final int position, final View tab) {
		if (!justShow) {
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					viewPager.setCurrentItem(position);
				}
			});
		}
		if (customTabParams && customTabLayoutParams != null) tabsContainer.addView(tab, position,
				customTabLayoutParams);
		else {
			tab.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
			tabsContainer.addView(tab, position, shouldExpand ? expandTabParams : wrapTabParams);
		}
	}

	private void addTextTab(final int position, final String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		addViewTab(position, tab);
	}

	/**
	 * The target is the tab's left edge plus offset, minus scrollOffset unless this is the first
	 * tab with no offset. For example, a left of 300, offset 50 and scrollOffset 156 give 194.
	 * Comparing with lastScrollX skips scrollTo calls that would not move the strip.
	 */
	final void scrollToChild(final int position, final int offset) {
		if (tabCount == 0) return;
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) newScrollX -= scrollOffset;

		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	/**
	 * The current tab is drawn in textColor while mid-swipe (offset strictly between 0.2 and 0.8)
	 * and in selectedTextColor otherwise; every other tab uses textColor.
	 */
	private void updateTabStyles() {

		for (int i = 0; i < tabCount; i++) {

			View v = tabsContainer.getChildAt(i);

			if (!justShow) if (tabBackgroundState != null) v.setBackgroundDrawable(tabBackgrounds.get(i));

			if (v instanceof TextView) {

				TextView tab = (TextView) v;
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				tab.setTypeface(typeface, typefaceStyle);

				if (i == currentPosition) {
					if (this.positionOffset > 0.2 && this.positionOffset < 0.8) {
						tab.setTextColor(textColor);
					}
					else tab.setTextColor(selectedTextColor);
				}
				else {
					tab.setTextColor(textColor);
				}

				// The else belongs to the SDK check, so before Ice Cream Sandwich the text itself
				// is uppercased with the stored locale.
				if (allCaps) if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) tab.setAllCaps(true);
				else tab.setText(tab.getText().toString().toUpperCase(locale));
			}

		}
	}

	/**
	 * At most one tab is highlighted: the current tab at offset 0.2 or below, the next tab at 0.8
	 * or above, and none in between, where -1 matches no index. For example, position 1 at offset
	 * 0.85 highlights tab 2.
	 */
	private void updateTabTextColors() {
		int selectPos = -1;

		if (this.positionOffset <= 0.2) {
			selectPos = this.currentPosition;
		}
		else if (this.positionOffset >= 0.8) {
			selectPos = this.currentPosition + 1;
		}

		for (int i = 0; i < tabCount; i++) {

			View v = tabsContainer.getChildAt(i);

			if (v instanceof TextView) {
				TextView tab = (TextView) v;

				if (i == selectPos) {
					tab.setTextColor(selectedTextColor);
				}
				else {
					tab.setTextColor(textColor);
				}
			}
		}
	}

	/**
	 * Call again whenever the adapter's count or titles change. Without TabTitleProvider, every
	 * getPageTitle result must be non-null because toString is called on it.
	 */
	public void updateTabs() {
		if (viewPager == null) return;
		tabsContainer.removeAllViews();
		tabCount = viewPager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {

			if (viewPager.getAdapter() instanceof TabTitleProvider) {
				addIconTab(i, ((TabTitleProvider) viewPager.getAdapter()).getTabTitle(i));
			}
			else {
				addTextTab(i, viewPager.getAdapter().getPageTitle(i).toString());
			}
		}

		updateTabStyles();

		// Tab edges are unknown until layout, so a one-shot listener removes itself and then
		// scrolls to the pager's current item.
		getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener exists from Jelly Bean on; older versions only have
				// the deprecated name.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				else getViewTreeObserver().removeOnGlobalLayoutListener(this);
				currentPosition = viewPager.getCurrentItem();
				scrollToChild(currentPosition, 0);
			}
		});

	}

	/**
	 * The fields are stored before updateTabs because addViewTab reads customTabParams; a pager
	 * without an adapter throws IllegalStateException.
	 */
	public void setViewPager(final ViewPager viewPager, boolean customTabParams,
			LinearLayout.LayoutParams customTabLayoutParams) {
		this.viewPager = viewPager;
		this.customTabParams = customTabParams;
		this.customTabLayoutParams = customTabLayoutParams;
		if (viewPager.getAdapter() == null) { throw new IllegalStateException(
				"ViewPager does not have adapter instance."); }
		updateTabs();
	}

	public boolean refreshTabs() {
		return isLayoutReady();
	}

	public boolean isLayoutReady() {
		return true;
	}

	@Override
	public void dispatchWindowVisibilityChanged(final int visibility) {
		super.dispatchWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			refreshTabs();
		}
	}

	public int getDividerPadding() {
		return dividerPadding;
	}

	public int getIndicatorColor() {
		return indicatorColor;
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	public boolean getShouldExpand() {
		return shouldExpand;
	}

	public int getTabPaddingLeftRight() {
		return tabPaddingLeftRight;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	/**
	 * The indicator spans a linear blend of the current and next tab's edges. Tabs at [0,100] and
	 * [100,250] with offset 0.5 give [50,175].
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// With no tabs, getChildAt(currentPosition) would return null, so drawing stops early.
		if (isInEditMode() || tabCount == 0) return;

		final int height = getHeight();

		indicatorPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();

		// On the last tab there is no next tab to blend toward.
		if (positionOffset > 0f && currentPosition < tabCount - 1) {

			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			final float nextTabLeft = nextTab.getLeft();
			final float nextTabRight = nextTab.getRight();

			lineLeft = lineLeft * (1f - positionOffset) + nextTabLeft * positionOffset;
			lineRight = lineRight * (1f - positionOffset) + nextTabRight * positionOffset;

		}

		// Each branch sets its own color. In the non-custom branch the circle radius is
		// height*10/48, so a 96px strip gives 20px. Text colors are refreshed on every frame so
		// they follow the swipe.
		if (customTabParams) {
			indicatorPaint.setColor(selectedTextColor);
			canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
			updateTabTextColors();
		}
		else {
			float radius = height / 2;
			indicatorPaint.setColor(circleColor);
			updateTabTextColors();

			canvas.drawCircle((lineLeft + lineRight) / 2, radius, height / 48f * 10, indicatorPaint);
		}

	}

	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		// The cast requires a state produced by onSaveInstanceState.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentPosition = savedState.position;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.position = currentPosition;
		return savedState;
	}

	/**
	 * Takes effect the next time updateTabStyles runs.
	 */
	public void setAllCaps(final boolean allCaps) {
		this.allCaps = allCaps;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
		invalidate();
	}

	public void setDividerPadding(final int dividerPadding) {
		this.dividerPadding = dividerPadding;
		invalidate();
	}

	public void setIndicatorColor(final int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorColorResource(final int resId) {
		this.indicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setJustShow(boolean justShow) {
		this.justShow = justShow;
	}

	public void setScrollOffset(final int scrollOffset) {
		this.scrollOffset = scrollOffset;
		invalidate();
	}

	/**
	 * Params are chosen only when tabs are added, so this applies from the next updateTabs.
	 */
	public void setShouldExpand(final boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		requestLayout();
	}

	/**
	 * Sets the color used for both the selected tab's text and the underline indicator.
	 */
	public void setTabIndiTextColor(final int indicatorTextSelectColor) {
		this.selectedTextColor = indicatorTextSelectColor;
		updateTabStyles();
	}

	/**
	 * updateTabStyles does not reset padding, so the new value applies only to tabs built
	 * afterwards.
	 */
	public void setTabPaddingLeftRight(final int paddingPixels) {
		this.tabPaddingLeftRight = paddingPixels;
		updateTabStyles();
	}

	public void setTextBackgroundColorDrawable(final Drawable.ConstantState state) {

		final int tabCount = viewPager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
		}
		updateTabStyles();
	}

	public void setTextColor(final int textColor) {
		this.textColor = textColor;
		updateTabStyles();
	}

	public void setTextColorResource(final int resId) {
		this.textColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setTextSize(final int textSizePx) {
		this.textSize = textSizePx;
		updateTabStyles();
	}

}
