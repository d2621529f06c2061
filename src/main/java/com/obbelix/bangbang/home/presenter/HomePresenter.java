/*
 * Home screen presenter contract: start the score and daily-info loads, and cancel so that later
 * results are dropped.
 */
package com.obbelix.bangbang.home.presenter;

public interface HomePresenter {

    void loadScore();

    void loadDailyInfo();

    void cancel();
}
