/*
 * Maps numeric gender ids to enum constants; each constant also carries a string resource id for
 * its label.
 */
package com.obbelix.bangbang.model;

import com.obbelix.bangbang.R;

public enum Gender {
	FEMALE(0, R.string.female), MALE(1, R.string.male), UNSPECIFIED(10,
			R.string.unspecified);

	private int id;
	private int res_id;

	Gender(int id, int res_id) {
		this.id = id;
		this.res_id = res_id;
	}

	/**
	 * Scans values in declaration order; an unknown id such as 5 falls back to UNSPECIFIED, and so
	 * does id 10.
	 */
	public static final Gender fromId(int id) {
		for (Gender item : values()) {
			if (item.getId() == id) {
				return item;
			}
		}
		return UNSPECIFIED;
	}

	public int getId() {
		return id;
	}

	public int getResId() {
		return res_id;
	}
}
