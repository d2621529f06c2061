package com.obbelix.bangbang.comm.utils;

/**
 * UserUtil's grade names under the name the profile page uses.
 */
public class GradeUtils extends UserUtil {
}
