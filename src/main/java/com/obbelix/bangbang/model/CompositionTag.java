/*
 * Serializable holder for one composition tag string, with no accessors.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class CompositionTag implements Serializable {
	private static final long serialVersionUID = -5579910146865545677L;
	private String tag;

}
