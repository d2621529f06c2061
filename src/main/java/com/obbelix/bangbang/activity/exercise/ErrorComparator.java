package com.obbelix.bangbang.activity.exercise;

import java.util.Comparator;

/**
 * Orders the knowledge points behind wrong answers: the most often missed first.
 */
class ErrorComparator implements Comparator<ExerciseResultActivity.ErrorPoint> {

    ErrorComparator(ExerciseResultActivity activity) {
    }

    @Override
    public int compare(ExerciseResultActivity.ErrorPoint lhs, ExerciseResultActivity.ErrorPoint rhs) {
        return rhs.count - lhs.count;
    }
}
