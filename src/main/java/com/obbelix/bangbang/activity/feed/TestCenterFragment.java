/*
 * Lists test points in a FlowExpandableListView with a pinned group header, colored from the
 * cached skin attributes. initViews registers a receiver for the test-point-changed and
 * favorite-upload broadcasts, builds the adapter over the shared beans list and handler, styles
 * the header, shows the loading view, and posts message 10 carrying the user's saved group.
 * setCurrentGroup posts message 2 when the group changes, loadData starts LoadTestCentersTask, and
 * the receiver is unregistered in onDestroy.
 */
package com.obbelix.bangbang.activity.feed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseFragment;
import com.obbelix.bangbang.adapter.TestCenterAdapter;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.UserSession;
import com.obbelix.bangbang.model.TestCenterBean;
import com.obbelix.bangbang.service.HeartBeatService;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.FlowExpandableListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class TestCenterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so every instance shares it; initViews sets it from the group saved for the current
     * user.
     */
    public static int currentGroup = 0;
    FlowExpandableListView listView;
    TestCenterAdapter adapter;
    BeatLoadingView loadingView;
    /**
     * Header colors filled by refreshItems; they stay 0 if no skin attribute supplies them.
     */
    private int titleColor = 0;
    private int groupBgColor = 0;
    private int lineColor = 0;

    private View headerView;
    private boolean headerReady = false;
    private final int offset = 0;
    List<TestCenterBean> beans = new ArrayList();
    /**
     * Messages posted here are handled by TestCenterHandler, which is given this fragment; the
     * adapter receives the same handler.
     */
    Handler handler = new TestCenterHandler(this);

    private BroadcastReceiver changeReceiver = new TestCenterChangedReceiver(this);

    void loadData(int position, boolean reload) {
        new LoadTestCentersTask(this, position, reload).executeTask(new Integer[0]);
    }

    private void initViews(View view) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.test_center_changed");
        filter.addAction("com.obbelix.bangbang.broadcast.fav_upload_success");
        registerLocalReceiver(changeReceiver, filter);
        if (!ToastUtil.isStatusBarTranslucent()) {
            view.setPadding(0, 0, 0, 0);
        }
        listView = (FlowExpandableListView) view.findViewById(R.id.skin_feed_collection_list_view);
        listView.setDivider(getResources().getDrawable(R.drawable.skin_list_divider));
        adapter = new TestCenterAdapter(getActivity(), beans, handler, listView);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new TestCenterGroupClickListener(this));
        // The flag is set before refreshItems because shouldLoadItems returns it; refreshItems
        // also has to run before the header is built so the colors below are set.
        headerReady = true;
        refreshItems();
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_feeds_group_item, null);
        headerView.setBackgroundColor(groupBgColor);
        ((TextView) headerView.findViewById(R.id.skin_feed_group_item_month)).setTextColor(titleColor);
        headerView.findViewById(R.id.skin_feed_group_item_top_line).setVisibility(View.GONE);
        headerView.findViewById(R.id.skin_feed_group_item_bottom_line).setBackgroundColor(lineColor);
        listView.setHeaderView(headerView);
        listView.setToggleLocked(true);
        loadingView = (BeatLoadingView) view.findViewById(R.id.feed_collection_list_loading);
        loadingView.showLoading();
        currentGroup = AccountUtil.getSelectedGroup(UserSession.getUserId());
        Message msg = handler.obtainMessage(10);
        // The group index travels as the message object.
        msg.obj = currentGroup;
        handler.sendMessage(msg);
    }

    public void setCurrentGroup(int pos) {
        // Message 2 is only sent for a different group; selecting the current group again sends
        // nothing.
        if (currentGroup != pos) {
            Message msg = handler.obtainMessage(2);
            msg.obj = pos;
            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean refreshItems() {
        boolean isApplied = false;
        if (super.refreshItems()) {
            isApplied = true;
            List<ConfigStore.SkinAttr> items = getCachedItems();
            if (items != null) {
                SkinManager skinManager = SkinManager.getInstance(getAppContext());
                for (ConfigStore.SkinAttr ska : items) {
                    // groupArrow is not a header color here, but the adapter still gets the full
                    // list, including it.
                    if (!"groupArrow".equals(ska.name)) {
                        if ("groupTitle".equals(ska.name)) {
                            titleColor = skinManager.getColor(ska.value);
                        } else if ("groupBg".equals(ska.name)) {
                            groupBgColor = skinManager.getColor(ska.value);
                        } else if ("lineColor".equals(ska.name)) {
                            lineColor = skinManager.getColor(ska.value);
                        }
                    }
                }
                if (adapter != null) {
                    adapter.applySkinAttributes(items);
                }
            }
        }
        return isApplied;
    }

    @Override
    public boolean shouldLoadItems() {
        return headerReady;
    }

    /**
     * Asks HeartBeatService to run its "task_type_test_all" task.
     */
    protected void startSyncService() {
        Intent intent = new Intent(getActivity(), HeartBeatService.class);
        intent.putExtra("task_type", "task_type_test_all");
        getActivity().startService(intent);
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled, so every click falls to default.
        switch (v.getId()) {
            default:
                break;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_collection, null);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initViews registered when the view was created.
        unregisterLocalReceiver(changeReceiver);
    }
}
