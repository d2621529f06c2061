/*
 * Serializable holder, with no accessors, for a text and two drawable ids.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class HelpItem implements Serializable {
	private static final long serialVersionUID = -8425465932367645582L;
	/**
	 * 问题描述
	 */
	private String hit;

	/** 正确图标 */
	private int rightDrawableId;
	/** 错误图标 */
	private int wrongDrawableId;
}
