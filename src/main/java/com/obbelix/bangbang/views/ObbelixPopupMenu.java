/*
 * Shows a dropdown list of text rows over a full-size mask, fading both in and scaling the list
 * out from near its top-right corner with two Rebound springs. setMenuItems builds one TextView
 * per string, gives it a skin background chosen by its position and puts 1px dividers between
 * rows. show and hide push both springs toward 1 or 0, and the spring callbacks set alpha, scale
 * and vertical offset on every frame. Tapping a row reports its index and text to the listener and
 * then hides the menu, while tapping the mask only hides it. A hide turns the view GONE once the
 * fade drops below 0.01.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选择的WenbaPopupMenu
 */
public class ObbelixPopupMenu extends FrameLayout implements View.OnClickListener {

	/**
	 * Returned as-is by getMenuItems, so callers get this same list object and any change they
	 * make shows up here.
	 */
	private ArrayList<String> menuItems = new ArrayList<String>();

	/**
	 * Holds the direction of the current animation; setAlphaProgress reads it so that only a hide,
	 * and not the start of a show at alpha 0, makes the view GONE.
	 */
	private boolean showing;

	private OnMenuItemClickListener clickListener;

	private Spring alphaSpring, slideSpring;

	private SpringSystem springSystem;

	private LinearLayout menuContainer;

	private Context popupContext;

	private View maskView;

	private Drawable.ConstantState borderBackground, itemBackground, topItemBackground,
			bottomItemBackground, onlyItemBackground;

	/**
	 * Sets the slide distance: the list starts a third of this many pixels above its resting
	 * place.
	 */
	private int actionbarHeight = 0;

	/**
	 * While this is true, show does nothing; hide still works.
	 */
	boolean locked = false;

	private String themeKey;
	private int textColor;
	private int dividerColor;

	public ObbelixPopupMenu(Context context) {
		super(context);
		initView(context, null);
	}

	public ObbelixPopupMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public ObbelixPopupMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * Measures with no size limit, so the result is the view's natural width, padding included.
	 */
	private int measureWidth(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredWidth();
	}

	private void initView(Context context, AttributeSet attrs) {
		popupContext = context;
		// Inflating into this view makes the layout's children its own, so the findViewById calls
		// below resolve against them.
		LayoutInflater.from(context).inflate(R.layout.view_popup_menu, this);
		menuContainer = (LinearLayout) findViewById(R.id.skin_menu_container);
		maskView = findViewById(R.id.mask);
		maskView.setOnClickListener(this);
		initSprings();
		// applySkinTheme fills the background and color fields that the border step below and
		// later setMenuItems calls read, so it must run first; it is skipped in the layout editor
		// preview.
		if (!isInEditMode()) {
			applySkinTheme();
		}
		// If the skin gives no border, the container keeps the background from the layout.
		if (borderBackground != null) {
			menuContainer.setBackgroundDrawable(borderBackground.newDrawable());
		}
		actionbarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
	}

	private void initSprings() {
		springSystem = SpringSystem.create();

		// Bounciness 5 lets the fade overshoot a little, while the slide spring below uses 0 so
		// the scale settles without bouncing.
		alphaSpring = springSystem.createSpring()
				.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(5, 10))
				.addListener(new SimpleSpringListener() {

					@Override
					public void onSpringUpdate(Spring spring) {
						float value = (float) spring.getCurrentValue();
						setAlphaProgress(value);
					}

				});

		slideSpring = springSystem.createSpring()
				.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0, 10))
				.addListener(new SimpleSpringListener() {

					@Override
					public void onSpringUpdate(Spring spring) {
						float value = (float) spring.getCurrentValue();
						setAnimationProgress(value);
					}

				});
	}

	/**
	 * Maps 0..1 linearly onto start..end; for example value 0.25 with start -16 and end 0 gives
	 * -12. A spring that overshoots past 0..1 produces values beyond the range.
	 */
	public float mapValue(float value, float start, float end) {
		float result = (float) SpringUtil.mapValueFromRangeToRange(value, 0.0, 1.0,
				start, end);
		return result;
	}

	public void show() {
		if (!locked) {
			setVisibility(View.VISIBLE);
			animateTo(true);
		}
	}

	/**
	 * Each spring jumps to the far end before its target is set, so every show or hide replays the
	 * whole animation, even if one was already halfway through.
	 */
	public void animateTo(boolean isShow) {
		showing = isShow;
		alphaSpring.setCurrentValue(isShow ? 0.0 : 1.0);
		alphaSpring.setEndValue(isShow ? 1.0 : 0.0);
		slideSpring.setCurrentValue(isShow ? 0.0 : 1.0);
		slideSpring.setEndValue(isShow ? 1.0 : 0.0);

	}

	public void hide() {
		animateTo(false);
	}

	/**
	 * Stays true during a hide animation until the fade drops below 0.01 and setAlphaProgress sets
	 * GONE.
	 */
	public boolean isMenuVisible() {
		return this.getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns false and changes nothing if the skin name matches the last one applied. Names the
	 * skin does not list keep their earlier values, so the colors stay 0 and the backgrounds stay
	 * null unless some skin supplies them.
	 */
	public boolean applySkinTheme() {
		if (!isThemeChanged()) {
			return false;
		}
		List<SkinAttr> attrs = ConfigStore.getSkinAttrs(getContext(), getClass().getSimpleName(), this);
		if (attrs != null) {
			SkinManager mgr = SkinManager.getInstance(getContext());
			for (SkinAttr attr : attrs) {
				if ("menu_item_selector".equals(attr.attrName)) {
					itemBackground = mgr.getConstantState(attr.entryName);
				} else if ("menu_top_item_selector".equals(attr.attrName)) {
					topItemBackground = mgr.getConstantState(attr.entryName);
				} else if ("menu_bottom_item_selector".equals(attr.attrName)) {
					bottomItemBackground = mgr.getConstantState(attr.entryName);
				} else if ("menu_item_only_one_selector".equals(attr.attrName)) {
					onlyItemBackground = mgr.getConstantState(attr.entryName);
				} else if ("menu_text_color".equals(attr.attrName)) {
					textColor = mgr.getColor(attr.entryName);
				} else if ("divider_line_color".equals(attr.attrName)) {
					dividerColor = mgr.getColor(attr.entryName);
				} else if ("menu_border".equals(attr.attrName)) {
					borderBackground = mgr.getConstantState(attr.entryName);
				}
			}
		}
		return true;
	}

	/**
	 * Also stores the current skin name, so a second call with no skin switch in between returns
	 * false. themeKey starts out null, so the first call reports a change.
	 */
	public boolean isThemeChanged() {
		SkinManager mgr = SkinManager.getInstance(getContext());
		if (mgr.getSkinName().equals(themeKey)) {
			return false;
		} else {
			themeKey = mgr.getSkinName();
			return true;
		}
	}

	public ArrayList<String> getMenuItems() {
		return menuItems;
	}

	public OnMenuItemClickListener getOnObbelixPopupMenuClickListener() {
		return clickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mask:
			if (!ToastUtil.isFastDoubleClick()) {
				hide();
			}
			break;

		default:
			// setMenuItems gives each row its list index as its id, so any id other than the
			// mask's arrives here, and v is one of those TextViews.
			if (ToastUtil.isFastDoubleClick()) {
				return;
			}
			if (clickListener != null) {
				TextView item = (TextView) v;
				clickListener.onMenuItemClick(v.getId(), item.getText()
						.toString());
			}
			hide();
			break;
		}
	}

	// 透明度（0~1）
	public void setAlphaProgress(float progress) {
		ViewHelper.setAlpha(maskView, progress);
		ViewHelper.setAlpha(menuContainer, progress);
		// The 0.01 cutoff ends a hide without waiting for the spring to settle exactly at 0.
		if (!showing && progress < 0.01)
			setVisibility(View.GONE);
	}

	// 缩放、位移
	public void setAnimationProgress(float progress) {
		// Putting the pivot at 90% of the width and at the top edge makes the list grow from near
		// its top-right corner. Example: with actionbarHeight 48px, translationY is -16 at
		// progress 0, -8 at 0.5 and 0 at 1.
		ViewHelper.setPivotX(menuContainer, menuContainer.getMeasuredWidth() * 0.9f);
		ViewHelper.setPivotY(menuContainer, 0);
		ViewHelper.setScaleX(menuContainer, progress);
		ViewHelper.setScaleY(menuContainer, progress);
		ViewHelper.setTranslationY(menuContainer,
				mapValue(progress, -1.0f * actionbarHeight / 3, 0));
	}

	public void setMenuItems(ArrayList<String> menuItems) {

		// Removes the old rows and dividers before the new ones are built.
		menuContainer.removeAllViews();
		this.menuItems.addAll(menuItems);

		int itemPadding = ToastUtil.dpToPx(popupContext, 8);
		int maxWidth = 0;
		for (int i = 0; i < menuItems.size(); i++) {
			String menuItem = menuItems.get(i);
			TextView item = new TextView(popupContext);
			item.setGravity(Gravity.CENTER);
			// Horizontal padding is four times the vertical: with 8dp, that is 32dp on each side
			// and 8dp above and below.
			item.setPadding(itemPadding * 4, itemPadding, itemPadding * 4, itemPadding);
			item.setText(menuItem);
			item.setTextSize(18);
			item.setId(i);
			item.setOnClickListener(this);
			item.setTextColor(textColor);

			// A single row gets the one-item background. Otherwise the first row gets the top one,
			// the last row the bottom one, and any row between them the middle one. newDrawable
			// gives every row its own drawable instance.
			if (menuItems.size() == 1) {
				if (this.onlyItemBackground != null)
					item.setBackgroundDrawable(onlyItemBackground.newDrawable());
			} else {
				if (i == 0) {
					if (topItemBackground != null)
						item.setBackgroundDrawable(topItemBackground.newDrawable());
				} else if (i == menuItems.size() - 1) {
					if (bottomItemBackground != null)
						item.setBackgroundDrawable(bottomItemBackground.newDrawable());
				} else {
					if (itemBackground != null)
						item.setBackgroundDrawable(itemBackground.newDrawable());
				}
			}
			menuContainer.addView(item);

			// Each row is measured after it is added; the widest one sets the container width once
			// the loop ends.
			int width = measureWidth(item);
			if (width > maxWidth) {
				maxWidth = width;
			}
			// A divider follows every row except the last, so n rows get n-1 lines, each 1px high
			// and full width.
			if (i < menuItems.size() - 1) {
				View line = new View(popupContext);
				line.setBackgroundColor(dividerColor);
				ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
				menuContainer.addView(line, vp);
			}
		}
		// 容器宽度取最宽的菜单项
		menuContainer.getLayoutParams().width = maxWidth + 2;
	}

	public void setOnObbelixPopupMenuClickListener(
			com.obbelix.bangbang.views.ObbelixPopupMenu.OnMenuItemClickListener obbelixPopupMenuClickListener) {
		clickListener = obbelixPopupMenuClickListener;
	}

	/**
	 * Receives the tapped row's index in the list passed to setMenuItems, along with its text.
	 */
	public interface OnMenuItemClickListener {
		public void onMenuItemClick(int i, String s);
	}
}
