package com.obbelix.bangbang.model;

import java.io.Serializable;
import java.util.List;

/**
 * Address lists for the fast and slow paths plus ocrTimeLimit; each list is null until filled.
 */
public class ImageServerList implements Serializable {

	private static final long serialVersionUID = 7410124203422029100L;

	/**
	 * 本地ocr超时的时间设定
	 */
	private int ocrTimeLimit;
	/**
	 * 快速通道地址
	 */
	private List<String> fast;
	/**
	 * 慢速通道地址
	 */
	private List<String> slow;

	/**
	 * @return the ocrTimeLimit
	 */
	public int getOcrTimeLimit() {
		return ocrTimeLimit;
	}

	/**
	 * @return the fast
	 */
	public List<String> getFast() {
		return fast;
	}

	/**
	 * @return the slow
	 */
	public List<String> getSlow() {
		return slow;
	}

}
