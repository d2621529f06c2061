package com.obbelix.bangbang.comp.ui;

import com.obbelix.comm.StringUtils;

/**
 * Sets CompSearchResultFragment going once its view is up: with the keyword it was opened with,
 * its first page of results is asked for; without one, the keyboard comes up for typing.
 */
class ShowKeyboardTask implements Runnable {
    private final CompSearchResultFragment fragment;

    ShowKeyboardTask(CompSearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.initAnimations();
        if (StringUtils.isEmpty(fragment.keyword)) {
            fragment.showKeyboard(fragment.searchInput);
            return;
        }
        fragment.applyKeyword(fragment.keyword);
        fragment.pageNo = 1;
        fragment.requestSearch(fragment.keyword, fragment.subjectType, fragment.buildTags(
                fragment.subjectType, fragment.gradeTag, fragment.subjectTag));
    }
}
