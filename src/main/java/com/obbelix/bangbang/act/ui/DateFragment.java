/*
 * Shows one month of a sign-in calendar. The year and month come from the arguments, and after a
 * 400 ms delay the fragment requests that month's sign log and passes it with six row views to
 * CalendarViewBinder. A CommBeatLoadingView shows progress and a tappable error, and tapping it
 * calls onReload. Integer events on EventBus also trigger loads: 1 reloads whenever a year is set,
 * and 2 retries only when the loading view is visible and clickable and the network is up.
 */
package com.obbelix.bangbang.act.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.model.SignCal;
import com.obbelix.bangbang.act.model.SignDay;
import com.obbelix.bangbang.act.points.CalendarViewBinder;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.NetWorkUtils;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DateFragment extends BaseFragment implements CommBeatLoadingView.OnReloadListener {

    private int year;
    private int month;
    private int position;

    private List<View> dayViews;
    private CommBeatLoadingView loadingView;
    private Handler handler = new Handler();

    /**
     * Retries only with network available and the loading view both visible and clickable; it is
     * called for EventBus value 2.
     */
    private void hideSoftInput() {

        if (NetWorkUtils.checkNetWork(getApplicationContext())) {
            if (loadingView.isVisibility() && loadingView.isClickable()){
                loadingView.startLoading();
                // The stored month is sent plus one, so a stored 0 requests month 1.
                loadSignCalendar(year, month + 1);
            }
        }
    }

    private void loadSignCalendar(int year, int month){
        if (isAdded()) {
            String url = ClientConfig.getFullUrl("comm_10011");
            HashMap<String, String> params = new HashMap<>();
            params.put("year", String.valueOf(year));
            // Months below 10 are zero-padded: 3 is sent as "03" and 11 as "11".
            if (month < 10) {
                params.put("month", ("0" + String.valueOf(month)));
            } else {
                params.put("month", String.valueOf(month));
            }
            ObbelixRequest request = new ObbelixRequest(url, params, new ObbelixResponse<SignCal>(){
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onExcepetion(String message) {
                    // Skipped once the page is destroyed or detached, because the callback can
                    // arrive after the view is gone.
                    if (!isPageDestroyed() && isAdded()){
                        loadingView.endLoading(true);
                        loadingView.showSignDateErrorClick("网络好像不太好呀，点我刷新");
                    }
                }

                @Override
                public void onResponse(SignCal response) {
                    handleResponse(response);
                }

                public void handleResponse(SignCal signCal){
                    if (!isPageDestroyed() && isAdded()){
                        loadingView.endLoading(true);
                        // A null response only ends loading, with no error view; a response whose
                        // isSuccess is false shows the tappable error.
                        if (signCal != null){
                            if (signCal.isSuccess()){
                                showSignDays(signCal.getLog());
                            }else {
                                loadingView.showSignDateErrorClick("网络好像不太好呀，点我刷新");
                            }
                        }
                    }
                }
            });
            ObbelixWebLoader.startHttpLoader(request);
        }
    }

    private void showSignDays(List<SignDay> logList) {
        // CalendarViewBinder is constructed for its effect on the row views, and the instance is
        // not kept.
        new CalendarViewBinder(getActivity(), dayViews, logList);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts 400 ms later; onDestroyView removes the pending callback.
        loadingView.startLoading();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSignCalendar(year, month + 1);
            }
        }, 400);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.date_fragment, null);
        // Missing argument keys read as 0, and the event handler relies on a year of 0 meaning no
        // date was set.
        year = getArguments().getInt("date_year");
        month = getArguments().getInt("date_month");
        position = getArguments().getInt("date_posi");

        dayViews = new ArrayList<>();
        dayViews.add(rootView.findViewById(R.id.sign_v_hang01));
        dayViews.add(rootView.findViewById(R.id.sign_v_hang02));
        dayViews.add(rootView.findViewById(R.id.sign_v_hang03));
        dayViews.add(rootView.findViewById(R.id.sign_v_hang04));
        dayViews.add(rootView.findViewById(R.id.sign_v_hang05));
        dayViews.add(rootView.findViewById(R.id.sign_v_hang06));

        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.sign_loading);
        loadingView.setOnReloadListener(this);

        // Registration here is paired with unregistration in onDestroyView, so events arrive only
        // while the view exists.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(Integer viewPagerState){
        // Value 1 loads without checking the network; value 2 goes through hideSoftInput, which
        // checks the network. Other values are ignored.
        if (viewPagerState == 1){
            if (year != 0)
            loadSignCalendar(year, month + 1);
        } else if (viewPagerState == 2){
            hideSoftInput();
        }
    }

    @Override
    public void onReload() {
        // Tapping the error view always shows loading again and refetches the same month.
        loadingView.startLoading();
        loadSignCalendar(year, month + 1);
    }
}
