/*
 * Carries a single url string for the credit mall, read through getUrl.
 */
package com.obbelix.bangbang.model;

public class CreditMallUrl extends BBObject {

	private static final long serialVersionUID = 1377880728843434181L;

	private String url;

	public String getUrl() {
		return url;
	}
}
