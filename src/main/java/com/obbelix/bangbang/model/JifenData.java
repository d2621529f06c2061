/*
 * Holds a list of JifenItem entries that starts empty, together with a status code and a message,
 * all as public fields.
 */
package com.obbelix.bangbang.model;

import java.util.ArrayList;
import java.util.List;

public class JifenData extends BBObject {


	private static final long serialVersionUID = 3091338307792336005L;

	public List<JifenItem> list = new ArrayList<JifenItem>();

	public int statusCode;
	public String msg;

}
