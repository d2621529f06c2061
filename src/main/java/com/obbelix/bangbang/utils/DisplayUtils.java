package com.obbelix.bangbang.utils;

import com.obbelix.comm.ScreenUtils;

/**
 * ScreenUtils under the name the collect detail page uses.
 */
public class DisplayUtils extends ScreenUtils {
}
