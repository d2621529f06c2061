/*
 * Holds a feed id and an image string, with no accessors.
 */
package com.obbelix.bangbang.model;

public class FeedUploadResult extends BBObject {
	private static final long serialVersionUID = -7505548729353915831L;
	private String fid;
	private String img;
}
