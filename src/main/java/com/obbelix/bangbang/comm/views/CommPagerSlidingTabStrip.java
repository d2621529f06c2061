/*
 * A horizontally scrolling tab strip tied to a ViewPager. setViewPager stores the pager and
 * installs a PageListener, then calls notifyDataSetChanged, which builds one tab per page (an icon
 * if the adapter is an IconTabProvider, otherwise text in the layout chosen by type), styles the
 * tabs, and scrolls to the current item after the next layout. While the pager moves, PageListener
 * updates currentPosition and positionOffset, scrolls the strip and invalidates. onDraw then
 * paints either a bar that slides between tabs or a circle behind the current tab, and recolors
 * the tab text. setType, setJustShow and setShouldExpand take effect only on tabs built after they
 * are called.
 */
package com.obbelix.bangbang.comm.views;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.res.R;
import com.obbelix.bangbang.callback.IndexListener;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Viewpager指示器控件
 * 
 */
public class CommPagerSlidingTabStrip extends HorizontalScrollView
{
	/**
	 * 提供Tab图标的适配器接口
	 * 
	 */
	public interface IconTabProvider
	{
		/**
		 * notifyDataSetChanged checks whether the adapter implements this interface and, if it
		 * does, builds image-button tabs from these resource ids.
		 */
		public int getPageIconResId(int position);
	}

	/**
	 * 跟随ViewPager滑动更新Tab
	 * 
	 */

	public class PageListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{

			// State 0 is ViewPager.SCROLL_STATE_IDLE. Once the pager settles, the strip snaps so
			// the current tab sits scrollOffset from the left edge.
			if (vp != null && state == 0)
				scrollToChild(vp.getCurrentItem(), 0);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

			// For type 1, scroll progress is ignored. The position changes only in onPageSelected,
			// so the circle jumps from tab to tab.
			if (type != 1)
			{
				currentPosition = position;
				CommPagerSlidingTabStrip.this.positionOffset = positionOffset;

				View v = tabsContainer.getChildAt(position);

				if (v != null)
				{
					// The scroll follows the drag. At position 2 with offset 0.5 and a tab width
					// of 200, this calls scrollToChild(2, 100).
					scrollToChild(position, (int) (positionOffset * v.getWidth()));
				}
				invalidate();
			}
		}

		@Override
		public void onPageSelected(int position)
		{
			// The listener is notified for every type. Only type 1 updates the position here.
			if (tabSelectedListener != null)
				tabSelectedListener.onPositionSelected(position);
			if (type == 1)
			{
				currentPosition = position;
				updateTabColors();
				invalidate();
			}
		}
	}

	/**
	 * Saves the current tab index alongside the state of the HorizontalScrollView.
	 */
	static class SavedState extends BaseSavedState
	{

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
			{
				@Override
				public CommPagerSlidingTabStrip.SavedState createFromParcel(Parcel in)
				{
					return new CommPagerSlidingTabStrip.SavedState(in);
				}

				@Override
				public CommPagerSlidingTabStrip.SavedState[] newArray(int size)
				{
					return new CommPagerSlidingTabStrip.SavedState[size];
				}
			};
		int position;

		private SavedState(Parcel in)
		{
			super(in);
			// Reads the fields in the same order writeToParcel writes them: the super state first,
			// then the position.
			position = in.readInt();
		}

		public SavedState(Parcelable superState)
		{
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeInt(position);
		}
	}

	private static final int[] ATTRS = {
			android.R.attr.textSize, android.R.attr.textColor};
	/**
	 * Paint color for the circle indicator used when rectIndicator is false. It stays 0, which is
	 * fully transparent, until setCircleColor is called.
	 */
	private int circleColor;

	private boolean drawBottomLine;

	private Drawable.ConstantState textBackground;

	private IndexListener tabSelectedListener;

	private ViewPager vp;
	/**
	 * When rectIndicator is on and these params are given, every tab uses them as they are, with
	 * no padding added.
	 */
	private LinearLayout.LayoutParams vpParams;
	private Context appContext;

	/**
	 * Index of the tab on the left of the pair being scrolled between. onDraw, updateTabColors and
	 * scrollToChild all read it.
	 */
	private int currentPosition;

	/**
	 * Fraction from 0 to 1 of the way from currentPosition toward the next tab.
	 */
	private float positionOffset;

	/**
	 * Used in raw pixels with no conversion, so the bar covers the band from height minus 6 to
	 * height minus 3.
	 */
	private int indicatorHeight;
	private int indicatorColor;

	private LinearLayout tabsContainer;

	private Paint indicatorPaint;
	private Paint dividerPaint;
	private int dividerPadding;
	private int tabPaddingLeftRight;
	private LinearLayout.LayoutParams defaultTabParams;
	private LinearLayout.LayoutParams expandedTabParams;
	private boolean shouldExpand;
	private boolean textAllCaps;
	private int scrollOffset;
	/**
	 * Set only by notifyDataSetChanged. While it is 0, onDraw and scrollToChild return early.
	 */
	private int tabCount;
	private int textSize;
	private int textColor;
	private int selectedTextColor;

	private Typeface typeface;
	private int typefaceStyle;
	private Locale locale;	
	// 0: plain text tabs, 1: result circle tabs, 2: tabs with a red point
	private int type;
	/**
	 * The last scroll target, kept so that repeated identical targets do not call scrollTo again.
	 */
	private int lastScrollX;
	private int tabBackgroundResId;
	private List<Drawable> tabBackgrounds;

	private boolean rectIndicator;

	/**
	 * When true, addTabView adds no click handler to the tab. addTextTab still sets one on the
	 * inner TextView.
	 */
	private boolean justShow;

	public CommPagerSlidingTabStrip(Context context)
	{
		this(context, null);
	}

	public CommPagerSlidingTabStrip(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CommPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// The defaults for padding, offset and text size are in dp and sp here and are converted
		// to pixels further down.
		currentPosition = 0;
		positionOffset = 0;
		indicatorColor = 0xFF666666;
		shouldExpand = false;
		textAllCaps = true;
		scrollOffset = 52;
		dividerPadding = 12;
		tabPaddingLeftRight = 12;
		textSize = 15;
		typeface = null;
		typefaceStyle = Typeface.NORMAL;
		type = 0;
		lastScrollX = 0;
		tabBackgroundResId = R.drawable.comm_background_tab;
		tabBackgrounds = new ArrayList<Drawable>();
		appContext = context.getApplicationContext();
		// Fill viewport lets expanded tabs share the full width. setWillNotDraw(false) is needed
		// because onDraw draws the indicator, and a ViewGroup skips its own drawing by default.
		setFillViewport(true);
		setWillNotDraw(false);

		selectedTextColor = appContext.getResources().getColor(R.color.button_bg_normal_1);
		textColor = appContext.getResources().getColor(R.color.te_text_segment_1);

		tabsContainer = new LinearLayout(appContext);
		tabsContainer.setGravity(Gravity.CENTER);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams lp_item = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		tabsContainer.setLayoutParams(lp_item);
		tabsContainer.setPadding(0, appContext.getResources().getDimensionPixelOffset(R.dimen.dp5), 0,
			appContext.getResources().getDimensionPixelOffset(R.dimen.dp5));
		addView(tabsContainer);

		DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
		indicatorHeight = 3;
		// Converts dp to px. At density 2, 52 dp becomes 104 px. Values set in XML below replace
		// these as pixel sizes.
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
		tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, dm);

		TypedArray a = appContext.obtainStyledAttributes(attrs, ATTRS);
		a.recycle();

		a = appContext.obtainStyledAttributes(attrs, R.styleable.CommPagerSlidingTabStrip);
		// The XML color wins. Otherwise the color comes from a resource, replacing the value set
		// at the top.
		indicatorColor = a.getColor(R.styleable.CommPagerSlidingTabStrip_pstsIndicatorColor, appContext.getResources().getColor(R.color.button_bg_normal_1));
		dividerPadding = a.getDimensionPixelSize(R.styleable.CommPagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
		tabPaddingLeftRight = a.getDimensionPixelSize(R.styleable.CommPagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPaddingLeftRight);
		tabBackgroundResId = a.getResourceId(R.styleable.CommPagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
		shouldExpand = a.getBoolean(R.styleable.CommPagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		scrollOffset = a.getDimensionPixelSize(R.styleable.CommPagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
		textAllCaps = a.getBoolean(R.styleable.CommPagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
		a.recycle();
		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(android.graphics.Paint.Style.FILL);

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(1.0f);
		dividerPaint.setColor(appContext.getResources().getColor(R.color.list_item_div_color));
		// -2 is WRAP_CONTENT and -1 is MATCH_PARENT. Expanded tabs get width 0 and weight 1, so
		// they split the width evenly.
		defaultTabParams = new LinearLayout.LayoutParams(-2, -1);
		expandedTabParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
		// Used to upper-case tab text on platforms older than Ice Cream Sandwich.
		if (locale == null)
			locale = appContext.getResources().getConfiguration().locale;
	}

	private void addIconTab(int position, int resId)
	{
		ImageButton imageButton = new ImageButton(getContext());
		imageButton.setImageResource(resId);
		addTabView(position, imageButton);
	}

	/**
	 * 添加Tab
	 */
	private void addTabView(final int position, View tabView)
	{
		if (!justShow)
		{
			tabView.setFocusable(true);
			tabView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						vp.setCurrentItem(position);
					}
				});
		}
		// Without rect params, each tab gets horizontal padding plus either equal-weight or
		// wrap-content params, chosen by shouldExpand at this moment.
		if (!rectIndicator || vpParams == null)
		{
			tabView.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
			// Inserting at the given index keeps the tabs in page order, because
			// notifyDataSetChanged adds them from 0 upward.
			tabsContainer.addView(tabView, position, shouldExpand ? expandedTabParams : defaultTabParams);
		}
		else
		{
			tabsContainer.addView(tabView, position, vpParams);
		}
	}

	private void addTextTab(final int position, String title)
	{
		View view = null;
		TextView tab = null;
		if (type == 2)
		{
			// Inflated with no parent, so the layout root's own params are dropped and addTabView
			// supplies them. Styling later finds the inner TextView by id.
			view = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.comm_tabstrip_message_redpoint, null);
			tab = (TextView) view.findViewById(R.id.comm_message_tv);
		}
		else if (type == 1)
		{
			view = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.comm_result_circle_item, null);
			tab = (TextView) view.findViewById(R.id.comm_result_circle_tv);
		}
		else
		{
			tab = new TextView(getContext());
		}
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					vp.setCurrentItem(position);
				}
			});
		// For types 1 and 2 the whole inflated layout becomes the tab. For type 0 the bare
		// TextView does.
		if (type == 1 || type == 2)
		{
			addTabView(position, view);
		}
		else
		{
			addTabView(position, tab);
		}
	}

	/**
	 * Picks the highlighted tab. For type 1 it is always the current tab. Otherwise it is the
	 * current tab at an offset of 0.2 or less and the next tab at 0.8 or more. In between the
	 * index stays -1, so at 0.5 every tab shows the normal color.
	 */
	private void updateTabColors()
	{
		int currentTabIndex = -1;
		if (type == 1)
		{
			currentTabIndex = currentPosition;
		}
		else if (positionOffset <= 0.2)
		{
			currentTabIndex = currentPosition;
		}
		else if (positionOffset >= 0.8)
		{
			currentTabIndex = currentPosition + 1;
		}
		for (int i = 0; i < tabCount; i++)
		{
			View v = null;
			if (type == 2)
			{
				v = tabsContainer.getChildAt(i).findViewById(R.id.comm_message_tv);
			}
			else if (type == 1)
			{
				v = tabsContainer.getChildAt(i).findViewById(R.id.comm_result_circle_tv);
			}
			else
			{
				v = tabsContainer.getChildAt(i);
			}

			if (v instanceof TextView)
			{
				TextView tab = (TextView) v;
				if (i == currentTabIndex)
				{
					tab.setTextColor(selectedTextColor);
					if (type == 1)
					{
						// For type 1, the selected tab drops its shape background so the circle
						// drawn in onDraw shows. The other tabs get the shape.
						tab.setBackgroundDrawable(null);
					}
				}
				else
				{
					tab.setTextColor(textColor);
					if (type == 1)
					{
						tab.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.camera_result_index_shape));
					}
				}
			}
		}
	}

	private void scrollToChild(int position, int offset)
	{

		if (tabCount == 0)
		{
			return;
		}
		// The target is the tab's left edge plus the drag offset, minus scrollOffset except for
		// the first tab at rest. For tab 3 with left 300, offset 50 and scrollOffset 104, the
		// target is 246.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0)
		{
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX)
		{
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	/**
	 * Reapplies text size, typeface, colors and capitals to each tab's TextView. The current tab
	 * gets the selected color only when the pager is not mid-scroll, meaning the offset is not
	 * between 0.01 and 0.99.
	 */
	private void updateTabStyles()
	{

		for (int i = 0; i < tabCount; i++)
		{
			View v = null;
			if (type == 2)
			{
				v = tabsContainer.getChildAt(i).findViewById(R.id.comm_message_tv);
			}
			else if (type == 1)
			{
				v = tabsContainer.getChildAt(i).findViewById(R.id.comm_result_circle_tv);
			}
			else
			{
				v = tabsContainer.getChildAt(i);
			}

			if (!justShow && textBackground != null)
				v.setBackgroundDrawable(tabBackgrounds.get(i));

			if (v instanceof TextView)
			{
				TextView tab = (TextView) v;
				// Unit 0 is TypedValue.COMPLEX_UNIT_PX, because textSize is stored in pixels.
				tab.setTextSize(0, textSize);
				tab.setTypeface(typeface, typefaceStyle);
				if (i == currentPosition)
				{
					if (positionOffset > 0.01 && positionOffset < 0.99)
					{
						tab.setTextColor(textColor);
						if (type == 1)
						{
							tab.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.camera_result_index_shape));
						}
					}
					else
					{
						tab.setTextColor(selectedTextColor);
						if (type == 1)
						{
							tab.setBackgroundDrawable(null);
						}
					}
				}
				else
				{
					tab.setTextColor(textColor);
				}

				if (textAllCaps)
				{
					// setAllCaps exists from API 14. Older versions upper-case the text itself
					// using the stored locale.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						tab.setAllCaps(true);
					}
					else
					{
						tab.setText(tab.getText().toString().toUpperCase(locale));
					}
				}
			}
		}
	}

	public int getDividerPadding()
	{
		return dividerPadding;
	}

	public int getIndicatorColor()
	{
		return indicatorColor;
	}

	public int getScrollOffset()
	{
		return scrollOffset;
	}

	public boolean getShouldExpand()
	{
		return shouldExpand;
	}

	public int getTabPaddingLeftRight()
	{
		return tabPaddingLeftRight;
	}

	public int getTextColor()
	{
		return textColor;
	}

	public int getTextSize()
	{
		return textSize;
	}

	public boolean isDrawBottomLine()
	{
		return drawBottomLine;
	}

	public boolean isTextAllCaps()
	{
		return textAllCaps;
	}

	/**
	 * Must be called after the adapter changes. It clears and rebuilds every tab. Text tabs call
	 * getPageTitle(i).toString(), so every title must be non-null.
	 */
	public void notifyDataSetChanged()
	{

		if (vp != null)
		{
			tabsContainer.removeAllViews();
			tabCount = vp.getAdapter().getCount();

			for (int i = 0; i < tabCount; i++)
				if (vp.getAdapter() instanceof IconTabProvider)
				{
					addIconTab(i, ((IconTabProvider) vp.getAdapter()).getPageIconResId(i));
				}
				else
				{
					addTextTab(i, vp.getAdapter().getPageTitle(i).toString());
				}
			updateTabStyles();
			// Tab positions are known only after layout, so the scroll to the current item waits
			// for the next global layout. The listener removes itself so it runs once, using the
			// method name that matches the API level.
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{

					@SuppressLint({"NewApi"})
					@Override
					public void onGlobalLayout()
					{
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
						{
							getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						else
						{
							getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						currentPosition = vp.getCurrentItem();
						scrollToChild(currentPosition, 0);
					}
				});

		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0)
		{
			return;
		}
		int height = getHeight();
		indicatorPaint.setColor(indicatorColor);
		// The indicator starts at the current tab's bounds. For types other than 1 it moves toward
		// the next tab: tabs at 0–100 and 100–250 with offset 0.4 give a left of 40 and a right of
		// 160.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (positionOffset > 0.0f && currentPosition < tabCount - 1)
		{
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			float nextTabLeft = nextTab.getLeft();
			float nextTabRight = nextTab.getRight();
			if (type != 1)
			{
				lineLeft = positionOffset * nextTabLeft + (1.0f - positionOffset) * lineLeft;
				lineRight = positionOffset * nextTabRight + (1.0f - positionOffset) * lineRight;
			}
		}
		if (rectIndicator)
		{
			indicatorPaint.setColor(selectedTextColor);
			// The bar is colored with selectedTextColor, replacing the indicatorColor set above.
			canvas.drawRect(lineLeft, height - indicatorHeight * 2, lineRight, height - indicatorHeight, indicatorPaint);
			// Recoloring on every draw makes the tab text follow the scroll as it happens.
			updateTabColors();
		}
		else
		{
			// The circle's radius is 14 dp. height/2 is integer division.
			float centerY = height / 2;
			float radius = APPUtil.dpToPx(getContext(), 14f);
			indicatorPaint.setColor(circleColor);
			updateTabColors();
			// The circle is centered horizontally between the interpolated edges.
			canvas.drawCircle((lineLeft + lineRight) / 2, centerY, radius, indicatorPaint);
		}
		if (!drawBottomLine)
		{
			// A 1-pixel divider is drawn along the bottom edge only when drawBottomLine is false.
			canvas.drawLine(0.0f, height, getWidth(), height, dividerPaint);
		}

	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		// The state must be the SavedState produced by onSaveInstanceState. Any other type fails
		// the cast.
		CommPagerSlidingTabStrip.SavedState savedState = (CommPagerSlidingTabStrip.SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentPosition = savedState.position;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();
		CommPagerSlidingTabStrip.SavedState savedState = new CommPagerSlidingTabStrip.SavedState(superState);
		savedState.position = currentPosition;
		return savedState;
	}

	public void setAllCaps(boolean textAllCaps)
	{
		this.textAllCaps = textAllCaps;
	}

	public void setCircleColor(int circleColor)
	{
		this.circleColor = circleColor;
		invalidate();
	}

	public void setDividerPadding(int dividerPaddingPx)
	{
		dividerPadding = dividerPaddingPx;
		invalidate();
	}

	public void setDrawBottomLine(boolean drawBottomLine)
	{
		this.drawBottomLine = drawBottomLine;
	}

	public void setIndicatorColor(int indicatorColor)
	{
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorColorResource(int resId)
	{
		this.indicatorColor = appContext.getResources().getColor(resId);
		invalidate();
	}

	public void setJustShow(boolean justShow)
	{
		this.justShow = justShow;
	}

	/**
	 * Works only for type 2 tabs, whose layout holds the red point view. Positions at or beyond
	 * tabCount are ignored.
	 */
	public void setRedPointVisible(int position, boolean show)
	{
		if ((type != 2) || position >= tabCount)
		{
			return;
		}
		tabsContainer.getChildAt(position).findViewById(R.id.comm_message_redpoint).setVisibility(show ? VISIBLE : GONE);
	}

	public void setScrollOffset(int scrollOffsetPx)
	{
		scrollOffset = scrollOffsetPx;
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand)
	{
		// The params are chosen in addTabView, so only tabs built afterward, for example by
		// notifyDataSetChanged, are affected.
		this.shouldExpand = shouldExpand;
		requestLayout();
	}

	public void setTabIndiTextColor(int textAllColor)
	{
		// Changes only the highlighted color. The normal color is left as it was.
		selectedTextColor = textAllColor;
		updateTabStyles();
	}

	public void setTabPaddingLeftRight(int paddingPx)
	{
		// The padding itself is applied in addTabView when tabs are built.
		tabPaddingLeftRight = paddingPx;
		updateTabStyles();
	}

	public void setTabSelectedListener(IndexListener tabSelectedListener)
	{
		this.tabSelectedListener = tabSelectedListener;
	}

	public void setTextBackgroundColorDrawable(Drawable.ConstantState background)
	{
		int length = vp.getAdapter().getCount();
		for (int position = 0; position < length; position++)
		{
		}
		updateTabStyles();
	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
		// Sets both the normal and the selected color, so the highlighted tab no longer differs in
		// color.
		selectedTextColor = textColor;
		updateTabStyles();
	}

	public void setTextColorResource(int resId)
	{
		this.textColor = appContext.getResources().getColor(resId);
		updateTabStyles();
	}

	public void setTextSize(int textSizePx)
	{
		// The argument goes through ScreenUtils.dip2px before it is stored as the pixel size that
		// updateTabStyles applies.
		this.textSize = ScreenUtils.dip2px(getContext(), textSizePx);
		updateTabStyles();
	}

	public void setType(int type)
	{
		// Read when tabs are built and in every styling and draw pass, so it should be set before
		// setViewPager.
		this.type = type;
	}

	public void setTypeface(Typeface typeface, int style)
	{
		this.typeface = typeface;
		typefaceStyle = style;
		updateTabStyles();
	}

	public void setViewPager(ViewPager pager, boolean rectIndicator, LinearLayout.LayoutParams params)
	{
		// The flag and params are stored before notifyDataSetChanged runs, so addTabView sees
		// them. The pager must be non-null and have an adapter, otherwise this throws. Installing
		// the PageListener replaces any page change listener set earlier through
		// setOnPageChangeListener.
		vp = pager;
		this.rectIndicator = rectIndicator;
		vpParams = params;
		if (vp != null)
			vp.setOnPageChangeListener(new PageListener());
		if (pager.getAdapter() == null)
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		else
			notifyDataSetChanged();
	}
}
