/*
 * Fetches the user's score and daily statistics and passes them to a HomeView. Each load builds a
 * request with an empty parameter map and a callback, then starts it with ObbelixWebLoader. The
 * callbacks check the shared cancelled flag, so nothing reaches the view after cancel().
 * loadDailyInfo first shows the copy cached in ObbelixSetting, then replaces it with the network
 * result and stores that result as the new cache.
 */
package com.obbelix.bangbang.home.presenter;

import android.text.TextUtils;

import com.obbelix.bangbang.comm.model.ScoreAndSecBean;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.home.model.DailyInfoBean;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JSONToBeanHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import java.util.HashMap;
import java.util.Map;

public class HomePresenterImpl implements HomePresenter {

    private HomeView view;

    /**
     * Set by cancel() and never cleared, so an instance cannot resume after cancelling. Every
     * callback that touches the view checks it, as does loadCachedDailyInfo.
     */
    private boolean cancelled = false;

    public HomePresenterImpl(HomeView view) {
        this.view = view;
    }

    /**
     * 获取分数
     */
    @Override
    public void loadScore() {
        String homeUlr = ClientConfig.getFullUrl("pay_10005");
        Map<String, String> params = new HashMap<>();
        ObbelixRequest loginRequest = new ObbelixRequest(homeUlr, params, new ObbelixResponse<ScoreAndSecBean>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onExcepetion(String exceptMsg) {
                // A network error shows the message as a toast and asks the view to hide the
                // keyboard. Both are skipped after cancel or when there is no view.
                if (!cancelled && view != null) {
                    APPUtil.showToast(exceptMsg);
                    view.hideSoftInput();
                }
            }

            @Override
            public void onResponse(ScoreAndSecBean data) {
                handleScore((ScoreAndSecBean) data);
            }

            /**
             * 处理返回的数据
             *
             * @param scoreBean
             */
            public void handleScore(ScoreAndSecBean scoreBean) {
                // A null body is dropped silently. A body that reports failure goes down the error
                // path, so its msg becomes a toast.
                if (!cancelled && view != null && scoreBean != null) {
                    if (scoreBean.isSuccess()) {
                        view.onScoreLoaded(scoreBean);
                    } else {
                        onExcepetion(scoreBean.getMsg());
                    }
                }
            }
        });

        ObbelixWebLoader.startHttpLoader(loginRequest);
    }

    /**
     * 缓存每日信息
     *
     * @param clickBean
     */
    public void saveDailyInfo(String clickBean) {
        // Writes the string that loadCachedDailyInfo reads back on the next load.
        ObbelixSetting.saveDailyInfo(clickBean);
    }

    /**
     * 网络加载每日信息
     */
    @Override
    public void loadDailyInfo() {

        // 加载缓存
        loadCachedDailyInfo();

        // The cached values have already reached the view at this point, so a successful response
        // calls onDailyInfoLoaded a second time with fresh data.
        String url = ClientConfig.getFullUrl("daily_10001");
        Map<String, String> params = new HashMap<>();
        ObbelixRequest request = new ObbelixRequest(url, params, new ObbelixResponse<DailyInfoBean>() {

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {

            }

            // Errors are ignored, so any cached values stay on screen.
            @Override
            public void onExcepetion(String exceptMsg) {

            }

            @Override
            public void onResponse(DailyInfoBean data) {
                handleDailyInfo((DailyInfoBean) data);
            }

            public void handleDailyInfo(DailyInfoBean dailyInfo) {
                // Only a successful, non-null response updates the view, and the cache is
                // rewritten only when a view exists.
                if (!cancelled && dailyInfo != null && dailyInfo.isSuccess()) {

                    if (view != null) {
                        view.onDailyInfoLoaded(dailyInfo);
                        // loadCachedDailyInfo parses this string as JSON with JSONToBeanHandler
                        // into a DailyInfoBean.
                        saveDailyInfo(dailyInfo.toString());
                    }
                }
            }

        });

        ObbelixWebLoader.startHttpLoader(request);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }


    /**
     * A missing or empty cache does nothing. An unparsable cache prints its stack trace and leaves
     * the view untouched.
     */
    public void loadCachedDailyInfo() {
        if (cancelled) {
            return;
        }

        String dailyInfoStr = ObbelixSetting.getDailyInfo();
        if (!TextUtils.isEmpty(dailyInfoStr)) {
            DailyInfoBean dailyInfoBean = null;
            try {
                dailyInfoBean = JSONToBeanHandler.fromJsonString(dailyInfoStr, DailyInfoBean.class);
            } catch (JSONFormatExcetion e) {
                e.printStackTrace();
            }
            if (dailyInfoBean != null && view != null) {
                view.onDailyInfoLoaded(dailyInfoBean);
            }
        }
    }
}
