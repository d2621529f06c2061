package com.obbelix.bangbang.api;

/**
 * Implemented by the main screen: a tab page asks it to pick the school and grade again, and the
 * tab data is reloaded for the new choice.
 */
public interface DataRefresher {

    void onSelectSchool();
}
