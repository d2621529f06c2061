package com.obbelix.bangbang.exercise.model;

import com.obbelix.anotation.ObbelixDecrypt;
import com.obbelix.bangbang.comm.model.BBObject;

import java.util.List;

/**
 * 小节 列表对象
 */
@ObbelixDecrypt(value = "subjectList")
public class SectionList extends BBObject {

	/**
	 * Reads 0 when never set.
	 */
	private int schoolVersion;

	/**
	 * The class's ObbelixDecrypt annotation names this field, so renaming it means changing that
	 * annotation value too.
	 */
	private List<ExerciseSubject> subjectList;

	public int getSchoolVersion() {
		return schoolVersion;
	}

	public List<ExerciseSubject> getSubjectList() {
		return subjectList;
	}

	public void setSchoolVersion(int schoolVersion) {
		this.schoolVersion = schoolVersion;
	}

	public void setSubjectList(List<ExerciseSubject> subjectList) {
		this.subjectList = subjectList;
	}
}
