/*
 * Draws one tab of the home navigation bar: an icon, a title and a red-dot badge inflated from a
 * layout. The title comes from a styleable attribute at construction, and the text colors come
 * from the current skin. applyTheme records the skin name and reports whether it changed.
 * updateTheme then reloads the colors, either on that change or on a forced request, and reapplies
 * the selected state to recolor the title. The refresh runs at construction outside the layout
 * editor and whenever the window becomes visible.
 */
package com.obbelix.bangbang.home.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbelix.bangbang.Attrs;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinResourceManager;
import com.obbelix.bangbang.web.ObbelixImageLoader;

import java.util.List;

/**
 * 主页导航栏中的bar.
 */
public class MainTabBar extends RelativeLayout {

	private String currentThemeName;

	private ImageView iconView;

	private int selectedTextColor;

	private TextView titleView;

	private int unselectedTextColor;

	private boolean forceThemeUpdate = false;

	public MainTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MainTabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void updateTextColor() {
		if (titleView.isSelected()) {
			titleView.setTextColor(selectedTextColor);
		} else {
			titleView.setTextColor(unselectedTextColor);
		}
	}

	private void init(Context ctx, AttributeSet attrs) {
		LayoutInflater.from(ctx).inflate(R.layout.home_view_tab_main_bar, this);
		TypedArray ta = ctx.obtainStyledAttributes(attrs, Attrs.Styleable.MainTabBar);
		// Index 1 of the MainTabBar styleable holds the title, and the array is recycled right
		// after this read.
		String barTitle = ta.getString(1);
		ta.recycle();
		iconView = (ImageView) findViewById(R.id.home_main_tabbar_icon);
		titleView = (TextView) findViewById(R.id.home_main_tabbar_title);
		titleView.setText(barTitle);

		if (!isInEditMode()) {
			updateTheme();
		}
	}

	/**
	 * 获取下一个需要被应用的主题名称，并返回是否主题名称实际上被更新。
	 * 如果主题名称没有被更新，那么不再进行主题的更新操作。
	 *
	 * @return 如果主题的确需要进行更新返回true，否则false.
	 */
	public boolean applyTheme() {
		boolean updated;
		SkinResourceManager themeMgr = SkinResourceManager.getInstance(getContext());

		// On the first call currentThemeName is null, so equals returns false, the name is stored
		// and true is returned. Later calls return true only after the skin name changes.
		if (themeMgr.getCurrentSkinName().equals(currentThemeName)) {
			updated = false;
		} else {
			currentThemeName = themeMgr.getCurrentSkinName();
			updated = true;
		}

		return updated;
	}

	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		super.dispatchWindowVisibilityChanged(visibility);
		// The skin name is checked each time the window becomes visible, so a skin switched while
		// this tab was hidden is picked up on return.
		if (visibility == VISIBLE) {
			updateTheme();
		}
	}

	/**
	 * Force re-apply theme to this view.
	 */
	public void reapplyTheme() {
		// The flag makes updateTheme reload colors even when the skin name matches the stored one.
		forceThemeUpdate = true;
		updateTheme();
	}

	public void setBarTitle(String title) {
		titleView.setText(title);
	}

	public void setIconDrawable(Drawable drawable) {
		iconView.setImageDrawable(drawable);
	}

	/**
	 * 根据路径设置文本bar中的按钮背景.
	 *
	 * @param icondefault icon默认背景
	 * @param iconUrl     按钮默认的背景路径
	 * @param iconUrl_s   按钮选中的背景路径
	 */
	public void setIconUrl(Drawable icondefault, String iconUrl, String iconUrl_s) {
		// The disk cache keys are the URLs' hash codes as strings. Both images must already be
		// cached, otherwise the default drawable is shown.
		String imgKey = String.valueOf(iconUrl.hashCode());
		String imgKey_s = String.valueOf(iconUrl_s.hashCode());
		Bitmap bitNormal = ObbelixImageLoader.getInstance(getContext().getApplicationContext()).getDiskCache(imgKey);
		Bitmap bitSelected = ObbelixImageLoader.getInstance(getContext().getApplicationContext()).getDiskCache(imgKey_s);
		if (bitNormal != null && bitSelected != null) {
			setStateSelector(bitNormal, bitSelected);
			//调整该ImageView的大小
			Bitmap tempBit = BitmapFactory.decodeResource(getResources(),
					R.mipmap.main_bar_more_d);
			// The bundled icon's pixel size becomes the icon view's size, so the cached images are
			// laid out at the built-in icon's dimensions.
			int height = tempBit.getHeight();
			int width = tempBit.getWidth();
			LinearLayout.LayoutParams imagePM = new LinearLayout.LayoutParams(width, height);
			iconView.setLayoutParams(imagePM);
			if (tempBit != null && !tempBit.isRecycled()) {
				tempBit.recycle();
			}
		} else {
			setIconDrawable(icondefault);
		}
	}

	/**
	 * 设置小红点的可见性.
	 *
	 * @param visibilty 可见性
	 */
	public void setRedPointVisibility(int visibilty) {
		this.findViewById(R.id.home_main_tabbar_redpoint).setVisibility(visibilty);
	}

	/**
	 * {@inheritDoc #setSelected(boolean)}.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		iconView.setSelected(selected);
		titleView.setSelected(selected);
		updateTextColor();
	}

	public void setSelectedTextColor(int textColor) {
		selectedTextColor = textColor;
		updateTextColor();
	}

	/**
	 * 设置按钮选中时候背景.
	 *
	 * @param pfNormal   默认时候背景图片
	 * @param pfSelected 点击时候背景图片
	 */
	public void setStateSelector(Bitmap pfNormal, Bitmap pfSelected) {
		StateListDrawable sd = new StateListDrawable();
		Drawable selected = new BitmapDrawable(pfSelected);
		// StateListDrawable uses the first matching state set, and the empty set matches
		// everything, so the selected image must be added before the normal one.
		sd.addState(new int[]{android.R.attr.state_selected}, selected);
		Drawable normal = new BitmapDrawable(pfNormal);
		sd.addState(new int[]{}, normal);
		iconView.setImageDrawable(sd);
	}

	public void setUnselectedTextColor(int textColor) {
		unselectedTextColor = textColor;
		updateTextColor();
	}

	/**
	 * 更新主题.
	 *
	 * @return 如果这次更新是起效的了return true.
	 */
	public boolean updateTheme() {
		boolean updated;
		// Colors are reloaded only after applyTheme saw a new skin name or a reapply was forced.
		// Otherwise the current colors stay and false is returned.
		if (applyTheme() || forceThemeUpdate) {
			List<ConfigStore.SkinAttr> skinAttrs = ConfigStore.getSkinAttrs(getContext(),
					getClass().getSimpleName(), this);

			if (skinAttrs != null) {
				SkinResourceManager skinMgr = SkinResourceManager.getInstance(getContext());
				for (ConfigStore.SkinAttr skinAttr : skinAttrs) {
					String attrName = skinAttr.name;
					String resourceEntryName = skinAttr.entryName;
					if ("selectedTextColor".equals(attrName)) {
						selectedTextColor = skinMgr.getColor(resourceEntryName, true);
					} else if ("unselectedTextColor".equals(attrName)) {
						unselectedTextColor = skinMgr.getColor(resourceEntryName, true);
					}
				}
			}
			// Re-setting the current selection pushes it to the icon and title and recolors the
			// title with the freshly loaded colors.
			setSelected(isSelected());
			updated = true;
		} else {
			updated = false;
		}

		return updated;
	}
}
