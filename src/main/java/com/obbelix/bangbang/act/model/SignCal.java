/*
 * Holds the SignDay entries under the field log. The list starts empty, but setLog can replace it
 * with any list, including null.
 */
package com.obbelix.bangbang.act.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.util.ArrayList;
import java.util.List;

public class SignCal extends BBObject {

	private List<SignDay> log = new ArrayList<SignDay>();

	public List<SignDay> getLog() {
		return log;
	}

	public void setLog(List<SignDay> log) {
		this.log = log;
	}
}
