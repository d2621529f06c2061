/*
 * Exercise item holding an HTML stem, an answer and a show-answer flag. It can be passed between
 * Android components as a Parcel or by Java serialization.
 */
package com.obbelix.bangbang.guwen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 古文练习题
 */
public class ClassicalExerciseBean implements Parcelable, Serializable {

    public static final Parcelable.Creator<ClassicalExerciseBean> CREATOR = new ClassicalExerciseBeanCreator();

    String stem_html;
    String answer;
    boolean showAnswer;


    public ClassicalExerciseBean() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: two strings, then an int. Only
     * 1 becomes true, so any other stored value reads as false; reordering either side mixes up
     * the fields.
     */
    ClassicalExerciseBean(Parcel parcel) {
        stem_html = parcel.readString();
        answer = parcel.readString();
        showAnswer = parcel.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAnswer() {
        return answer;
    }

    public String getStem_html() {
        return stem_html;
    }

    public boolean isShowAnswer() {
        return showAnswer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }

    public void setStem_html(String stem_html) {
        this.stem_html = stem_html;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stem_html);
        dest.writeString(answer);
        // The boolean is written as an int, so true is written as 1 and is read back as true by
        // the parcel constructor.
        dest.writeInt(showAnswer ? 1 : 0);
    }
}
