package com.obbelix.bangbang.utils;

/**
 * TextRotationHelper under the name the camera page uses.
 */
public class AnimUtil extends TextRotationHelper {
}
