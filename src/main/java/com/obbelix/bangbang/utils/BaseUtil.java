package com.obbelix.bangbang.utils;

import com.obbelix.comm.ClickUtils;

/**
 * ClickUtils under the name the camera page uses.
 */
public class BaseUtil extends ClickUtils {
}
