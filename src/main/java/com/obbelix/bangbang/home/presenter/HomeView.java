/*
 * Callbacks from HomePresenterImpl. onDailyInfoLoaded can arrive twice per load: first from the
 * cache, then from the network.
 */
package com.obbelix.bangbang.home.presenter;

import com.obbelix.bangbang.comm.model.ScoreAndSecBean;
import com.obbelix.bangbang.home.model.DailyInfoBean;

public interface HomeView {

    void hideSoftInput();

    void onScoreLoaded(ScoreAndSecBean scoreBean);

    void onDailyInfoLoaded(DailyInfoBean dailyInfo);
}
