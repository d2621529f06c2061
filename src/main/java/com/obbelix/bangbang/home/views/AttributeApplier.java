package com.obbelix.bangbang.home.views;

import android.content.res.TypedArray;
import android.view.View;

/**
 * T names the target view type but is not used by the method.
 */
public interface AttributeApplier<T extends View> {
	/**
	 * Apply attributes to the view.
	 */
	void applyAttributes(TypedArray ta);
}
