/*
 * Builds a title bar with a back button, two menu buttons, a title with an optional subtitle, and
 * slots for a centered view or a full custom view. The constructor reads icons and labels from
 * styled attributes, inflates the layout, wires up clicks and then applies the current skin. The
 * skin is applied again each time the window becomes visible, but only does anything when the skin
 * name has changed. The back and menu buttons are TextViews that hold an optional icon in their
 * right-hand drawable slot; text size and icon padding depend on whether a button has an icon,
 * text or both. Clicks are routed by view id to a single OnTitleBarClickListener.
 */
package com.obbelix.bangbang.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbelix.comm.StringUtils;
import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.AppAttrs;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.skin.SkinManager;

import java.util.List;

public class ObbelixTitleBarView extends FrameLayout implements View.OnClickListener {
	private TextView titleView;
	private TextView subTitleView;
	private FrameLayout centerContainer;
	private FrameLayout customLayout;
	TextView menuText, menu2Text;
	private Drawable menuIcon, menu2Icon, backIcon;
	private TextView backText;
	/**
	 * These hold the labels last set and are read when choosing icon padding; backLabel is set
	 * only through setBackText.
	 */
	private CharSequence menuLabel, menu2Label, backLabel;

	private Context titleContext;
	/**
	 * Used as plain colors by setMenuEnabled and setMenu2Enabled; they stay 0 unless the skin
	 * lists them.
	 */
	private int menuColor = 0;
	private int menuDisabledColor = 0;
	private ColorStateList menuColors;
	private ColorStateList menu2Colors;

	public ObbelixTitleBarView(Context context) {
		super(context);
		initView(context, null);
	}

	public ObbelixTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public ObbelixTitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	@SuppressLint("ResourceAsColor")
	private void initView(Context context, AttributeSet attrs) {
		this.titleContext = context;
		// These are indices into the styleable array; -1 and null mean the attribute is absent
		// from the XML.
		TypedArray a = context.obtainStyledAttributes(attrs,
				AppAttrs.Styleables.ObbelixTitleBarView);
		backIconResId = a.getResourceId(0, -1);
		int menuIconResId = a.getResourceId(1, -1);
		int menu2IconResId = a.getResourceId(2, -1);
		titleText = a.getText(3);
		menuLabel = a.getText(4);
		menu2Label = a.getText(5);
		a.recycle();

		setId(R.id.skin_obbelix_titlebar);
		LayoutInflater.from(context).inflate(R.layout.view_titlebar, this);

		centerContainer = (FrameLayout) findViewById(R.id.custom_center_layout);
		customLayout = (FrameLayout) findViewById(R.id.custom_layout);
		backText = (TextView) findViewById(R.id.skin_titlebar_back);
		if (backText != null) {
			backText.setOnClickListener(this);
			// Puts the back icon in the right-hand drawable slot, the same slot the menu buttons
			// use.
			if (backIconResId != -1)
				backText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						backIconResId, 0);
		}

		// Gap between icon and text, used only when a button has both.
		iconPadding = ToastUtil.dpToPx(titleContext, 6);

		menuText = (TextView) findViewById(R.id.skin_titlebar_menu);
		menu2Text = (TextView) findViewById(R.id.skin_titlebar_menu2);

		menuText.setOnClickListener(this);
		menu2Text.setOnClickListener(this);
		// Pressing either menu presses the other too, so they highlight together. The touched one's
		// own press is left to its onTouchEvent, which clicks on up, and the selected state that the
		// pages keep their marks in is left alone.
		menuText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					menu2Text.setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					menu2Text.setPressed(false);
					break;
				default:
					break;
				}
				return ret;
			}
		});
		menu2Text.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					menuText.setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					menuText.setPressed(false);
					break;
				default:
					break;
				}
				return ret;
			}
		});

		// menuLabel and menu2Label were already read from the attributes above, and each icon and
		// text setter checks the other field, so padding comes out the same whichever of the two
		// runs first.
		setMenuIcon(menuIconResId);
		setMenuIcon2(menu2IconResId);

		if (menuLabel != null)
			setMenuText(menuLabel);
		if (menu2Label != null)
			setMenuText2(menu2Label);

		titleView = (TextView) findViewById(R.id.skin_titlebar_title);
		if (titleView != null && titleText != null) {
			titleView.setText(titleText);
		}
		subTitleView = (TextView) findViewById(R.id.titlebar_sub_title);
		// Skipped in the layout editor preview; otherwise this sets the initial skin colors and
		// the back icon.
		if (!isInEditMode()) {
			applySkinTheme();
		}
	}

	public void hideBack() {
		backText.setVisibility(View.GONE);
	}

	/**
	 * Replaces any current child, so the slot holds at most one view, and stores the view for
	 * getCustomView. Does nothing if the layout has no such slot.
	 */
	public void setCustomContent(View view, FrameLayout.LayoutParams lp) {
		if (customLayout != null) {
			if (customLayout.getChildCount() > 0) {
				customLayout.removeAllViews();
			}
			customLayout.addView(view, lp);
			customView = view;
		}
	}

	/**
	 * Replaces any current child, like setCustomContent, but does not store the view.
	 */
	public void setCenterView(View view, FrameLayout.LayoutParams lp) {
		if (centerContainer != null) {
			if (centerContainer.getChildCount() > 0) {
				centerContainer.removeAllViews();
			}
			centerContainer.addView(view, lp);
		}
	}

	public boolean isMenuSelected() {
		return menuText.isSelected();
	}

	/**
	 * INVISIBLE keeps the swapped-out view's space in the layout, so switching between title and
	 * center view does not move the other items.
	 */
	public void showCenter() {
		centerContainer.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.INVISIBLE);
	}

	public void showTitle() {
		centerContainer.setVisibility(View.INVISIBLE);
		titleView.setVisibility(View.VISIBLE);

	}

	/**
	 * Applies the skin again each time the window becomes visible, so a skin switched while
	 * another screen was on top shows up on return; isThemeChanged makes this a no-op otherwise.
	 */
	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		super.dispatchWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			applySkinTheme();
		}
	}

	public void showCustomLayout() {
		customLayout.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.INVISIBLE);

	}

	public void hideCustomLayout() {
		customLayout.setVisibility(View.INVISIBLE);
		titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * title_menu_csl gives both menus state-dependent text colors, used only if the resource id is
	 * above 0. After the loop, the back button gets the skin icon when showBack is false and is
	 * hidden when it is true. setIsShowBack therefore takes effect only on the next run that sees
	 * a skin change.
	 */
	public boolean applySkinTheme() {
		if (!isThemeChanged()) {
			return false;
		}
		List<SkinAttr> attrs = ConfigStore.getSkinAttrs(getContext(), getClass()
				.getSimpleName(), this);
		if (attrs != null) {
			SkinManager mgr = SkinManager.getInstance(getContext());
			for (SkinAttr attr : attrs) {
				if ("menu_text_color_normal".equals(attr.attrName)) {
					menuColor = mgr.getColor(attr.entryName);
				} else if ("menu_text_color_disabled".equals(attr.attrName)) {
					menuDisabledColor = mgr.getColor(attr.entryName);
				} else if ("title_menu_csl".equals(attr.attrName)) {
					int colorRes = mgr.getResourceId(attr.entryName, attr.entryType);
					if (colorRes > 0) {
						menuColors = mgr.getResources().getColorStateList(colorRes);
						menu2Colors = mgr.getResources().getColorStateList(colorRes);
						menu2Text.setTextColor(menu2Colors);
						menuText.setTextColor(menuColors);
					}
				} else if ("backIconDrawable".equals(attr.attrName)) {
					backIcon = mgr.getDrawable(attr.entryName);
				}
			}
			if (!showBack) {
				setBackIcon(backIcon);
			} else {
				hideBack();
			}
		}
		return true;
	}

	private View customView;

	public View getCustomView() {
		return customView;
	}

	private String themeKey;

	/**
	 * Returns true only when the skin name differs from the stored one and updates the stored
	 * name. themeKey starts out null, so the first call always applies the skin.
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

	public interface OnTitleBarClickListener {
		public void backListener(View view);

		public void menuListener(View view);

		public void menu2Listener(View view);
	}

	/**
	 * If no listener is set, the click is dropped.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.skin_titlebar_back:
			if (titleBarListener != null) {
				titleBarListener.backListener(view);
			}
			break;
		case R.id.skin_titlebar_menu:
			if (titleBarListener != null) {
				titleBarListener.menuListener(view);
			}
			break;
		case R.id.skin_titlebar_menu2:
			if (titleBarListener != null) {
				titleBarListener.menu2Listener(view);
			}
			break;
		default:
			break;
		}
	}

	private int backIconResId = -1;
	private int iconPadding = 0;

	/**
	 * With an icon, the button is shown with 14sp text. Without one, it uses 17sp and is shown
	 * only if it has text; for example, a null icon and empty text give GONE. The icon is stored
	 * so that setBackText can choose the padding.
	 */
	public void setBackIcon(Drawable icon) {
		if (icon != null) {
			backText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon,
					null);
			if (backLabel == null || "".equals(backLabel)) {
				backText.setCompoundDrawablePadding(0);
			} else {
				backText.setCompoundDrawablePadding(iconPadding);
			}
			backText.setTextSize(14);
			backText.setVisibility(View.VISIBLE);
		} else {
			backText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			backText.setTextSize(17);
			backText.setVisibility(StringUtils.isEmpty(backText.getText()
					.toString()) ? View.GONE : View.VISIBLE);
		}
		this.backIcon = icon;
	}

	/**
	 * Always shows the button, even for an empty label; padding is added only when both the label
	 * and backIcon are present.
	 */
	public void setBackText(CharSequence label) {
		backLabel = label;
		backText.setText(label);
		if (backLabel == null || "".equals(backLabel) || backIcon == null) {
			backText.setCompoundDrawablePadding(0);
		} else {
			backText.setCompoundDrawablePadding(iconPadding);
		}
		backText.setVisibility(View.VISIBLE);
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE.
	 */
	public void setButtomLineVisibility(int visibility) {
		View line = findViewById(R.id.skin_titlebar_buttom_line);
		line.setVisibility(visibility);
	}

	public void setCustomView(View view) {
		setCustomContent(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Only stored here; applySkinTheme reads it.
	 */
	private boolean showBack;

	public void setIsShowBack(boolean showBack) {
		this.showBack = showBack;
	}

	/**
	 * Setting a single color replaces any color state list the skin set for this button through
	 * title_menu_csl.
	 */
	public void setMenu2Enabled(boolean isActive) {
		menu2Text.setEnabled(isActive);
		menu2Text.setTextColor(isActive ? menuColor : menuDisabledColor);
	}

	public void setMenu2Selected(boolean isSelect) {
		menu2Text.setSelected(isSelect);
	}

	public void setMenu2Visible(int visible) {
		menu2Text.setVisibility(visible);
	}

	public void setMenuEnabled(boolean isActive) {
		menuText.setEnabled(isActive);
		menuText.setTextColor(isActive ? menuColor : menuDisabledColor);
	}

	/**
	 * -1, the value for an absent attribute, leaves the button unchanged.
	 */
	public void setMenuIcon(int resId) {
		if (resId != -1) {
			Drawable icon = getResources().getDrawable(resId);
			setMenuIcon(icon);
		}
	}

	public void setMenuIcon(Drawable icon) {
		if (icon != null) {
			menuText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon,
					null);
			if (menuLabel == null || "".equals(menuLabel)) {
				menuText.setCompoundDrawablePadding(0);
			} else {
				menuText.setCompoundDrawablePadding(iconPadding);
			}
			menuText.setTextSize(14);
			menuText.setVisibility(View.VISIBLE);
		} else {
			menuText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			menuText.setTextSize(17);
			menuText.setVisibility(StringUtils.isEmpty(menuText.getText()
					.toString()) ? View.GONE : View.VISIBLE);
		}
		menuIcon = icon;
	}

	public void setMenuIcon2(int resId) {
		if (resId != -1) {
			Drawable icon = getResources().getDrawable(resId);
			setMenuIcon2(icon);
		}
	}

	public void setMenuIcon2(Drawable icon) {
		if (icon != null) {
			menu2Text.setCompoundDrawablesWithIntrinsicBounds(null, null, icon,
					null);
			if (menu2Label == null || "".equals(menu2Label)) {
				menu2Text.setCompoundDrawablePadding(0);
			} else {
				menu2Text.setCompoundDrawablePadding(iconPadding);
			}
			menu2Text.setTextSize(14);
			menu2Text.setVisibility(View.VISIBLE);
		} else {
			menu2Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			menu2Text.setTextSize(17);
			menu2Text.setVisibility(StringUtils.isEmpty(menu2Text.getText()
					.toString()) ? View.GONE : View.VISIBLE);
		}
		menu2Icon = icon;
	}

	/**
	 * Same as setMenuIcon2 except that visibility is left alone, so a hidden button stays hidden.
	 */
	public void setMenuIcon2Theme(Drawable icon) {
		if (icon != null) {
			menu2Text.setCompoundDrawablesWithIntrinsicBounds(null, null, icon,
					null);
			if (menu2Label == null || "".equals(menu2Label)) {
				menu2Text.setCompoundDrawablePadding(0);
			} else {
				menu2Text.setCompoundDrawablePadding(iconPadding);
			}
			menu2Text.setTextSize(14);
		} else {
			menu2Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			menu2Text.setTextSize(17);
		}
		menu2Icon = icon;
	}

	/**
	 * Same as setMenuIcon with a Drawable, except that it never changes the button's visibility.
	 */
	public void setMenuIconTheme(Drawable icon) {
		if (icon != null) {
			menuText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon,
					null);
			if (menuLabel == null || "".equals(menuLabel)) {
				menuText.setCompoundDrawablePadding(0);
			} else {
				menuText.setCompoundDrawablePadding(iconPadding);
			}
			menuText.setTextSize(14);
		} else {
			menuText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			menuText.setTextSize(17);
		}
		menuIcon = icon;
	}

	public void setMenuSelected(boolean isSelect) {
		menuText.setSelected(isSelect);
	}

	/**
	 * Shows the button even for a null or empty label; padding is added only when there is also an
	 * icon.
	 */
	public void setMenuText(CharSequence label) {
		menuLabel = label;
		menuText.setText(label);
		if (menuLabel == null || "".equals(menuLabel) || menuIcon == null) {
			menuText.setCompoundDrawablePadding(0);
		} else {
			menuText.setCompoundDrawablePadding(iconPadding);
		}
		menuText.setVisibility(View.VISIBLE);
	}

	public void setMenuText2(CharSequence label) {
		menu2Label = label;
		menu2Text.setText(label);
		if (menu2Label == null || "".equals(menu2Label) || menu2Icon == null) {
			menu2Text.setCompoundDrawablePadding(0);
		} else {
			menu2Text.setCompoundDrawablePadding(iconPadding);
		}
		menu2Text.setVisibility(View.VISIBLE);
	}

	public void setMenuVisible(int visible) {
		menuText.setVisibility(visible);
	}

	/**
	 * A null or empty subtitle hides the subtitle line and sets the title to 20sp; otherwise the
	 * title shrinks to 16sp to make room for the subtitle.
	 */
	public void setSubTitle(String text) {
		if (StringUtils.isEmpty(text)) {
			subTitleView.setVisibility(View.GONE);
			titleView.setTextSize(20);
		} else {
			titleView.setTextSize(16);
			subTitleView.setVisibility(View.VISIBLE);
			subTitleView.setText(text);
		}
	}

	/**
	 * Looks the title view up again rather than using titleView; a null title leaves the current
	 * text in place.
	 */
	public void setTitleBarText(String title) {
		TextView textView = (TextView) findViewById(R.id.skin_titlebar_title);
		if (textView != null && title != null) {
			textView.setText(title);
		}
	}

	/**
	 * Title read from the XML attributes; it is used only in initView.
	 */
	private CharSequence titleText;

	/**
	 * Holds one listener; setting another replaces it.
	 */
	private OnTitleBarClickListener titleBarListener;

	public void setObbelixTitleBarListener(OnTitleBarClickListener listener) {
		this.titleBarListener = listener;
	}

}
