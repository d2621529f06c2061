/*
 * Reports an exercise result as an int star count and a score list kept as one string, each read
 * through its own getter.
 */
package com.obbelix.bangbang.model;

public class ExerciseResultBean extends BBObject {

	private static final long serialVersionUID = -2970900906121614367L;
	private int starNum;
	private String scoreList;

	/**
	 * @return the starNum
	 */
	public int getStarNum() {
		return starNum;
	}

	/**
	 * @return the scoreList
	 */
	public String getScoreList() {
		return scoreList;
	}
}
