/*
 * Pairs an aid string with an int like count, each read through a getter; the count defaults to 0.
 */
package com.obbelix.bangbang.model;

public class LikeCount extends BBObject {
	private static final long serialVersionUID = -5866166719148547086L;
	private String aid;
	private int likedCount;

	/**
	 * @return the aid
	 */
	public String getAid() {
		return aid;
	}

	/**
	 * @return the likedCount
	 */
	public int getLikedCount() {
		return likedCount;
	}
}
