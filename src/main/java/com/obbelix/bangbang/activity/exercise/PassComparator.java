/*
 * Sorts passes in ascending passId order; for example, ids 3, 1, 2 become 1, 2, 3. The activity
 * argument is not kept.
 */
package com.obbelix.bangbang.activity.exercise;

import com.obbelix.bangbang.model.ExercisePass;

import java.util.Comparator;

/**
 * Orders a section's passes by their number.
 */
class PassComparator implements Comparator<ExercisePass> {

    PassComparator(ExercisePassActivity activity) {
    }

    @Override
    public int compare(ExercisePass lhs, ExercisePass rhs) {
        return lhs.getPassId() - rhs.getPassId();
    }
}
