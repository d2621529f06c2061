package com.obbelix.bangbang.comm.utils;

import com.obbelix.bangbang.utils.ImageUrlUtils;

/**
 * ImageUrlUtils under the name the profile page uses.
 */
public class AvatarUtils extends ImageUrlUtils {
}
