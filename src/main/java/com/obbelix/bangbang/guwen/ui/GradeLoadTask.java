package com.obbelix.bangbang.guwen.ui;

/**
 * Asks, off the UI thread, for the first page of a grade's classical texts.
 */
class GradeLoadTask implements Runnable {
    private final GuWenMainFragment fragment;
    private final int grade;

    GradeLoadTask(GuWenMainFragment fragment, int grade) {
        this.fragment = fragment;
        this.grade = grade;
    }

    @Override
    public void run() {
        fragment.loadLiterature(grade, "", 1);
    }
}
