package com.obbelix.bangbang.comm.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户操作类.
 * 
 */
public class UserUtil {

	private static Map<String, String> gradeNames = new HashMap<String, String>();
	
	static {
		gradeNames.put("1", "");
		gradeNames.put("2", "");
		gradeNames.put("3", "");
		gradeNames.put("4", "");
		gradeNames.put("5", "");
		gradeNames.put("6", "");
		gradeNames.put("7", "");
		gradeNames.put("8", "");
		gradeNames.put("9", "");
		gradeNames.put("10", "");
		gradeNames.put("11", "");
		gradeNames.put("12", "");
	}
	
	/**
	 * Gets the grade name.
	 * 
	 * @param gradeId
	 *            the grade id
	 * 
	 * @return the grade name
	 */
	public static String getGradeName(String gradeId) {
		return gradeNames.get(gradeId);
	}
}
