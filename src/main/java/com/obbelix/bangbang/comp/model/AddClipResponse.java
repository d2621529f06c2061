/*
 * Response to adding a clip, holding favIds as one string exactly as it was set.
 */
package com.obbelix.bangbang.comp.model;

import com.obbelix.bangbang.comm.model.BBObject;

/**
 * 备注：收藏文章
 * 
 */
public class AddClipResponse extends BBObject {
	private String favIds;

	public String getFavIds() {
		return this.favIds;
	}

	public void setFavIds(String favIds) {
		this.favIds = favIds;
	}

}
