package com.obbelix.bangbang.utils;

import com.obbelix.comm.ClickUtils;

/**
 * ClickUtils under the name the publish page uses.
 */
public class ClickUtil extends ClickUtils {
}
