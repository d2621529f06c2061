/*
 * A single-field model whose only state is the order's fee as a float.
 */
package com.obbelix.bangbang.model;

public class LiveEnd extends BBObject {
	
	private static final long serialVersionUID = -6048144691572072451L;
	
	private float fee; // 本单收费，单位：元
	
}
