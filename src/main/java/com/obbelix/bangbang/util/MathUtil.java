package com.obbelix.bangbang.util;

/**
 * GeometryUtils under the name the feed overlay uses.
 */
public class MathUtil extends GeometryUtils {
}
