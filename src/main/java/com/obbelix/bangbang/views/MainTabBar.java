/*
 * A tab bar item with an icon, a title and a red dot, whose title colors and red-dot image come
 * from the current skin. reloadTheme runs at creation (outside edit mode) and each time the window
 * becomes visible. It works only when the skin manager's theme name differs from the one last
 * seen. It then reads this class's skin attributes from ConfigStore into a default map and a theme
 * map and applies one of them. applyValues uses the theme map only when asked to and network
 * connectivity is available. setSelected then recolors the title.
 */
package com.obbelix.bangbang.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.bangbang.AppAttrs;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.util.ConnectivityUtils;
import com.obbelix.bangbang.skin.SkinManager;

import java.util.HashMap;
import java.util.List;

public class MainTabBar extends RelativeLayout {

	private String themeName;

	private int unselectedTextColor;

	private int selectedTextColor;

	private boolean useTheme = true;

	private HashMap<String, Object> defaultValues = new HashMap<String, Object>();

	private HashMap<String, Object> themeValues = new HashMap<String, Object>();

	private TextView titleView;
	private ImageView iconView;

	public MainTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MainTabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				AppAttrs.Styleables.MainTabBar);
		// The title is read from index 1 of the styleable before the array is recycled.
		String title = typedArray.getString(1);
		typedArray.recycle();

		LayoutInflater.from(context).inflate(R.layout.view_tab_main_bar, this);
		iconView = (ImageView) findViewById(R.id.skin_main_tabbar_icon);
		titleView = (TextView) this.findViewById(R.id.skin_main_tabbar_title);
		titleView.setText(title);
		// Skipped in layout editor previews, so the skin lookup does not run there.
		if (!isInEditMode()) {
			reloadTheme();
		}
	}

	private void updateTextColor() {
		// The color follows the title's selected state, which setSelected keeps in step with this
		// view.
		if (titleView.isSelected()) {
			titleView.setTextColor(selectedTextColor);
		} else {
			titleView.setTextColor(unselectedTextColor);
		}
	}

	public void applyValues(boolean useTheme) {
		HashMap<String, Object> hashMap = null;
		// Example: useTheme true while offline still picks the default values.
		if (useTheme && ConnectivityUtils.isAvailable(getContext())) {
			hashMap = themeValues;
		} else {
			hashMap = defaultValues;
		}
		if (hashMap != null) {
			// A key missing from the chosen map leaves the current value in place.
			if (hashMap.get("redPointDrawable") != null) {
				ImageView redPoint = (ImageView) findViewById(R.id.main_tabbar_redpoint);
				redPoint.setImageDrawable((Drawable) hashMap
						.get("redPointDrawable"));
			}

			if (hashMap.get("selectedTextColor") != null) {
				selectedTextColor = (Integer) hashMap
						.get("selectedTextColor");
			}
			if (hashMap.get("unselectedTextColor") != null) {
				unselectedTextColor = (Integer) hashMap
						.get("unselectedTextColor");
			}
			// Re-applies the current selection so children update and the title takes the newly
			// loaded colors.
			setSelected(isSelected());
			// Remembered so later reloads apply the same choice of map.
			this.useTheme = useTheme;
		}
	}

	public boolean reloadTheme() {
		// isThemeChanged also stores the new name, so a second call returns false. Because
		// themeName starts null, the first call sees a change.
		if (!isThemeChanged()) {
			return false;
		}

		List<ConfigStore.SkinAttr> list = ConfigStore.getAttrs(getContext(), this
				.getClass().getSimpleName(), this);

		if (list != null) {
			SkinManager skinManager = SkinManager.getInstance(getContext());
			for (ConfigStore.SkinAttr attr : list) {
				String key = attr.key;
				String value = attr.value;

				// Each known key gets both a default and a theme value; other keys are ignored.
				if ("selectedTextColor".equals(key)) {
					defaultValues.put(key, skinManager.getDefaultColor(value));
					themeValues.put(key, skinManager.getThemeColor(value, true));
				} else if ("unselectedTextColor"
						.equals(key)) {
					defaultValues.put(key, skinManager.getDefaultColor(value));
					themeValues.put(key, skinManager.getThemeColor(value, true));
				} else if ("redPointDrawable"
						.equals(key)) {
					defaultValues.put(key, skinManager.getDefaultDrawable(value));
					themeValues.put(key,
							skinManager.getThemeDrawable(value, true));
				}
			}
		}

		// Runs even when no attributes were found, applying whatever the maps already hold.
		applyValues(useTheme);

		return true;
	}

	public boolean isThemeChanged() {
		SkinManager skinManager = SkinManager.getInstance(getContext());
		if (!skinManager.getCurrentThemeName().equals(themeName)) {
			themeName = skinManager.getCurrentThemeName();
			return true;
		}
		return false;
	}

	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		super.dispatchWindowVisibilityChanged(visibility);
		// Reloads on becoming visible; this returns early when the theme is unchanged.
		if (visibility == VISIBLE) {
			reloadTheme();
		}
	}

	public void setIconDrawable(Drawable drawable) {
		iconView.setImageDrawable(drawable);
	}

	public void setRedPointVisibility(int redPointVisiblity) {
		findViewById(R.id.main_tabbar_redpoint).setVisibility(
				redPointVisiblity);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		iconView.setSelected(selected);
		titleView.setSelected(selected);
		updateTextColor();
	}

	public void setSelectedTextColor(int selectedColor) {
		this.selectedTextColor = selectedColor;
		updateTextColor();
	}

	public void setUnselectedTextColor(int unselectedColor) {
		this.unselectedTextColor = unselectedColor;
		updateTextColor();
	}
}
