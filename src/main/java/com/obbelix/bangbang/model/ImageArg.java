/*
 * Bundles an image url with an x and y point and a default Bitmap. The constructor sets only the
 * first three, so getDefaultBitmap returns null for objects built through it.
 */
package com.obbelix.bangbang.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ImageArg implements Serializable {
	private static final long serialVersionUID = -7112723918146170277L;

	private String url;

	private float pointX;

	private float pointY;

	private Bitmap defaultBitmap;

	public ImageArg(String url, float pointX, float pointY) {
		this.url = url;
		this.pointX = pointX;
		this.pointY = pointY;
	}

	public String getUrl() {
		return url;
	}

	public float getPointX() {
		return pointX;
	}

	public float getPointY() {
		return pointY;
	}

	public Bitmap getDefaultBitmap() {
		return defaultBitmap;
	}

}
