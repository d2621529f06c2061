/*
 * Entry screen for saved content with three rows: saved questions, saved testing points and saved
 * compositions. A tap, unless it comes too fast after the previous one, logs one event through
 * MobclickAgent and a matching one through EventTracker, then opens the matching page. Questions
 * and testing points share CollectListFragment, told apart by "type" 1 or 2; compositions open
 * CompClipsFragment with no arguments.
 */
package com.obbelix.bangbang.collect.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.BangbangApplication;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comp.ui.CompClipsFragment;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.comm.ClickUtils;

/**
 * 收藏
 */
@SuppressLint("InflateParams")
public class CollectEntranceFragment extends BaseTitleBarFragment implements View.OnClickListener {


    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected int getRootViewBackgroundResource() {
        return R.color.item_bg_normal_1;
    }

    @Override
    public void onClick(View v) {
        // Taps that come too fast after the previous one are dropped before any event is logged.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        Bundle args = new Bundle();
        // A view id outside the three rows does nothing.
        switch (v.getId()) {
            case R.id.collect_subject_ll:
                MobclickAgent.onEvent(BangbangApplication.getInstance(), "app.xbj.my_favour_question_click");
                EventTracker.track(new UserEvent("my_favour_question_click"));
                args.putInt("type", 1);
                openPage(CollectListFragment.class.getSimpleName(), args, CoreAnim.slide);
                break;
            case R.id.collect_centre_ll:
                MobclickAgent.onEvent(BangbangApplication.getInstance(), "app.xbj.my_favour_testing_point_click");
                EventTracker.track(new UserEvent("my_favour_testing_point_click"));
                args.putInt("type", 2);
                openPage(CollectListFragment.class.getSimpleName(), args, CoreAnim.slide);
                break;
            case R.id.collect_composition_ll:
                MobclickAgent.onEvent(BangbangApplication.getInstance(), "app.xbj.my_favour_article_click");
                EventTracker.track(new UserEvent("my_favour_article_click"));
                openPage(CompClipsFragment.class.getSimpleName(), null, CoreAnim.slide);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.collect_entrace_fragment, null);
        initTitleBar();
        // Title text reads "saved".
        obbelixTitleBarView.setTitleBarText("收藏");
        // All three rows use this fragment as their click listener, so onClick tells them apart by
        // view id.
        rootView.findViewById(R.id.collect_subject_ll).setOnClickListener(this);
        rootView.findViewById(R.id.collect_centre_ll).setOnClickListener(this);
        rootView.findViewById(R.id.collect_composition_ll).setOnClickListener(this);
        return rootView;
    }
}
