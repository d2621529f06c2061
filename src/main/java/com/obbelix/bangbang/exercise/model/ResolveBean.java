/*
 * Plain serializable holder for four independent text values, each read and written through its
 * own getter and setter; nothing validates or links them, and each one is null until it is set.
 */
package com.obbelix.bangbang.exercise.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * renaming members changes it.
 */
public class ResolveBean implements Serializable {

	/**
	 * 分析
	 */
	private String analysis;
	/**
	 * 考点
	 */
	private String checkPoint;
	/**
	 * 点评
	 */
	private String comment;
	/**
	 * 解析
	 */
	private String resolution;

	public String getAnalysis() {
		return analysis;
	}

	public String getCheckPoint() {
		return checkPoint;
	}

	public String getComment() {
		return comment;
	}

	public String getResolution() {
		return resolution;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public void setCheckPoint(String checkPoint) {
		this.checkPoint = checkPoint;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

}
