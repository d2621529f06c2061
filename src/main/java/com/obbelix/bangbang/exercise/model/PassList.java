/*
 * Wraps the list of ExercisePass entries; the ObbelixDecrypt annotation names the passList field.
 */
package com.obbelix.bangbang.exercise.model;

import com.obbelix.anotation.ObbelixDecrypt;
import com.obbelix.bangbang.comm.model.BBObject;

import java.util.List;

/**
 * 关卡列表
 */
@ObbelixDecrypt("passList")
public class PassList extends BBObject {

    // 关卡列表
    private List<ExercisePass> passList;

    /**
     * @return 关卡列表
     */
    public List<ExercisePass> getPassList() {
        return passList;
    }

    /**
     * @param passList 关卡列表
     */
    public void setPassList(List<ExercisePass> passList) {
        this.passList = passList;
    }
}
