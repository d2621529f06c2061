/*
 * Holds a single tip string for compositions, exposed by no accessor.
 */
package com.obbelix.bangbang.model;

public class CompositionTip extends BBObject {
	private static final long serialVersionUID = -232970281126771604L;
	private String tip;

}
