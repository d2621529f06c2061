/*
 * Sorts passes by ascending pass id, as PassListListener does before the grid shows them; for
 * example, ids 3, 1, 2 become 1, 2, 3.
 */
package com.obbelix.bangbang.exercise.ui;

import com.obbelix.bangbang.exercise.model.ExercisePass;

import java.util.Comparator;

/**
 * Orders a section's passes by their number.
 */
class PassComparator implements Comparator<ExercisePass> {

    PassComparator(ExercisePassFragment fragment) {
    }

    @Override
    public int compare(ExercisePass lhs, ExercisePass rhs) {
        return lhs.getPassId() - rhs.getPassId();
    }
}
