/*
 * A serializable pair of a string key and a string value.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class MiPushContent implements Serializable {
	private static final long serialVersionUID = -7089785578649043858L;
	
	private String key;
	private String value;
}
