/*
 * Wraps a list of ExercisePass items; the ListField annotation names that same field.
 */
package com.obbelix.bangbang.model;

import com.obbelix.annotation.ListField;

import java.util.List;

@ListField(name = "passList")
public class PassList extends BBObject {

	private static final long serialVersionUID = -1261188344736789306L;
	
	private List<ExercisePass> passList;
	
	public List<ExercisePass> getPassList() {
		return passList;
	}
	
}
