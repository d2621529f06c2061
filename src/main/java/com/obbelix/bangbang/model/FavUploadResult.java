package com.obbelix.bangbang.model;

/**
 * Holds favId, img and createTime; createTime reads 0 when absent.
 */
public class FavUploadResult extends BBObject {
	private static final long serialVersionUID = -7505548729353915831L;
	private String favId;
	private String img;
	private long createTime;

	/**
	 * @return the favId
	 */
	public String getFavId() {
		return favId;
	}

	/**
	 * @return the img
	 */
	public String getImg() {
		return img;
	}

	/**
	 * @return the createTime
	 */
	public long getCreateTime() {
		return createTime;
	}

}
