package com.obbelix.bangbang.model;

/**
 * One pass with its star count; only starNum can change after loading.
 */
public class ExercisePass extends BBObject {

	private static final long serialVersionUID = -2711171188080810394L;

	/**
	 * @param starNum
	 *            the starNum to set
	 */
	public void setStarNum(int starNum) {
		this.starNum = starNum;
	}

	/**
	 * @return the passId
	 */
	public int getPassId() {
		return passId;
	}

	/**
	 * @return the starNum
	 */
	public int getStarNum() {
		return starNum;
	}

	private int passId;
	private int starNum;
}
