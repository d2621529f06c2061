/*
 * Describes an exercise subject by numeric id and name, together with its list of Term entries;
 * all three are read-only through getters.
 */
package com.obbelix.bangbang.model;

import java.util.List;

public class ExerciseSubject extends BBObject {

	private static final long serialVersionUID = -2569090360629701766L;
	
	private int subjectId;
	private String name;
	private List<Term> termList;
	
	public int getSubjectId() {
		return subjectId;
	}
	public String getName() {
		return name;
	}
	public List<Term> getTermList() {
		return termList;
	}
}
