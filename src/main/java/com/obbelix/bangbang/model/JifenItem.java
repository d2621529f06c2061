/*
 * Holds one history entry whose type, creation time and score are strings, and parses each of them
 * into a number on request.
 */
package com.obbelix.bangbang.model;

/**
 * 积分历史的单条
 */

public class JifenItem extends BBObject {


	private static final long serialVersionUID = -2310472507051801845L;
	public String type;// 类型
	public String createTime;// 生成时间
	public String score;// 积分

	/**
	 * A null or non-numeric type gives 1, since parseInt throws NumberFormatException for both;
	 * "3" gives 3.
	 */
	public int getTypeCode() {
		int n = 1;
		try {
			n = Integer.parseInt(type);
		} catch (NumberFormatException e) {
		}
		return n;
	}

	/**
	 * Falls back to 0 in the same way, so "-5" gives -5 but "5.0" gives 0.
	 */
	public int getScoreValue() {
		int n = 0;
		try {
			n = Integer.parseInt(score);
		} catch (NumberFormatException e) {
		}
		return n;
	}

	public long getCreateTimeMillis() {
		long l = 0;
		try {
			l = Long.parseLong(createTime);
		} catch (NumberFormatException e) {
		}
		return l;
	}
}
