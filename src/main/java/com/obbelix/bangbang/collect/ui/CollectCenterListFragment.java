/*
 * Lists the user's collected points for the current subject, backed by a local database filled
 * from the server. On start the database is wiped once, then loadList pages through the server,
 * offsetting by the stored row count. Each point is stamped with the page domain and saved until a
 * page comes back empty or fails. Then, and also right after a first page at offset 0 or -1, the
 * stored subjects are posted on EventBus. LoadListTask then reads the current subject's points and
 * showPoints lists them newest first. The change broadcast and setSubject rerun that last step.
 */
package com.obbelix.bangbang.collect.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.model.CollectCenterBean;
import com.obbelix.bangbang.collect.model.CollectCenterList;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.views.FlowExpandableListView;
import com.obbelix.bangbang.common.ImageArgUtils;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.common.UserPrefs;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.BaseAsyncTask;
import com.obbelix.comm.StringUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏中心 List列表Fragment
 */
@SuppressLint("InflateParams")
public class CollectCenterListFragment extends BaseFragment {
    private com.obbelix.bangbang.collect.adapter.CollectCenterAdapter adapter;
    private List<CollectCenterBean> points = new ArrayList<>();
    private FlowExpandableListView listView;

    //数据加载情况
    CommBeatLoadingView loadingView;
    /**
     * Starts at 0 and is replaced in onActivityCreated by the user's saved subject; setSubject
     * reloads only when it changes.
     */
    int currentSubject = 0;//当前科目标识
    /**
     * Stays true until the first event is posted, so only that event carries true; a parse error
     * before posting leaves it true for the next attempt.
     */
    private boolean needsSync = true;// 仅首次通知Activity更新状态

    private void expandAllGroups() {
        // Opens every group; the group-click listener consumes clicks, so groups stay open.
        if (adapter != null && adapter.getGroupCount() > 0) {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * 处理考点列表结果
     */
    private void handleListResult(CollectCenterList resultData, long offset) {
        // Starts true so a null, failed or empty response still falls through to showing local
        // data.
        boolean isLocalDataUsed = true;
        if (resultData != null && resultData.isSuccess()) {
            List<CollectCenterBean> cl = resultData.getPoints();
            if (cl != null && cl.size() > 0) {
                com.obbelix.bangbang.db.CollectCenterDBHelper storage = com.obbelix.bangbang.db.CollectCenterDBHelper.getInstance();
                for (CollectCenterBean b : cl) {
                    // Each point gets the list-level domain, which falls back to a default when
                    // the response has none.
                    b.setDomain(resultData.getDomain());
                    storage.save(b);
                }
                // 起始页
                isLocalDataUsed = offset <= 0;
                // 加载
                loadList(storage.getCount());
            }
        }
        if (isLocalDataUsed) {
            // 拿去更新Activity科目状态
            postCollectedIds(com.obbelix.bangbang.db.CollectCenterDBHelper.getInstance().getSubjectList());
            // 列表展示考点
            loadPointsBySubject(currentSubject);
        }
    }

    @SuppressLint("UseSparseArrays")
    private void postCollectedIds(List<String> prefixList) {
        if (prefixList == null) {
            return;
        }
        // Each subject number is both key and value, so repeats collapse into one entry.
        Map<Integer, Integer> ids = new HashMap<>();
        try {
            for (String prefix : prefixList) {
                if (StringUtils.isValid(prefix)) {
                    // One unparsable entry jumps to the catch, so no event is posted for that
                    // call.
                    Integer subject = Integer.parseInt(ImageArgUtils.extractSubject(prefix));
                    ids.put(subject, subject);
                }
            }
            EventBus.getDefault()
                    .post(new CollectListFragment.SubjectsEvent(ids, needsSync));
            needsSync = false;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void loadPointsBySubject(int subject) {
        if (isPageDestroyed()) {
            return;
        }
        LoadListTask listTask = new LoadListTask(this, subject);
        listTask.executeTask(new Integer[0]);
    }

    private void showPoints(List<CollectCenterBean> resultData) {
        // The loading indicator is hidden in both the data and the empty branch.
        loadingView.hideLoading(true);
        if (resultData != null && resultData.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            points.clear();
            points.addAll(resultData);
            // Same newest-first createTime order the detail pager uses.
            Collections.sort(points, new Comparator<CollectCenterBean>() {
                @Override
                public int compare(CollectCenterBean lhs, CollectCenterBean rhs) {
                    if (lhs.getCreateTime() > rhs.getCreateTime()) {
                        return -1;
                    }
                    if (lhs.getCreateTime() < rhs.getCreateTime()) {
                        return 1;
                    }
                    return 0;
                }
            });
            if (points != null && points.size() > 0) {
                listView.setHeaderViewVisible(true);
            } else {
                if(listView != null){
                    listView.setHeaderViewVisible(false);
                }
            }
            // The adapter was given this same list instance at construction, so it sees the new
            // contents without receiving them again.
            adapter.refresh(true);

            expandAllGroups();
        } else {
            // A null or empty result hides the list and shows the empty state.
            listView.setVisibility(View.GONE);
            loadingView.showEmpty(R.drawable.comm_location_fail, "收藏知识胜于积累金银");
        }
    }

    /**
     * 切换当前科目
     *
     * @param subject
     */
    public void setSubject(int subject) {
        // A repeated subject is ignored, so the database is not read again.
        if (currentSubject != subject) {
            // 本地读取
            currentSubject = subject;
            loadPointsBySubject(subject);
        }
    }

    /**
     * 拉取考点列表
     */
    public void loadList(long offset) {
        HashMap<String, String> params = new HashMap<>();
        // Fetches every subject in one pass; filtering by subject happens only when reading the
        // local database.
        params.put("subject", "all");
        params.put("offset", String.valueOf(offset));
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("feed_10019"),
                params, CollectCenterList.class, new Response.Listener<CollectCenterList>() {
                    @Override
                    public void onResponse(CollectCenterList response) {
                        if (isPageDestroyed()) {
                            return;
                        }
                        handleListResult(response, offset);
                    }

                });
        RequestManager.getInstance(getContextSafely()).addRequest(request);
    }

    private static class LoadListTask extends BaseAsyncTask {
        /**
         * Held softly like the detail task; the isAdded check also drops results that arrive after
         * the fragment has left its activity.
         */
        SoftReference<CollectCenterListFragment> fragmentRef;
        int subject;

        LoadListTask(CollectCenterListFragment fragment, int subject) {
            fragmentRef = new SoftReference<>(fragment);
            this.subject = subject;
        }

        protected List<CollectCenterBean> queryPoints(Integer... v) {
            return com.obbelix.bangbang.db.CollectCenterDBHelper.getInstance().getAllData(subject);
        }

        protected void onPointsLoaded(List<CollectCenterBean> resultData) {
            CollectCenterListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.showPoints(resultData);
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return queryPoints((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPointsLoaded((List<CollectCenterBean>) o);
        }
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // listView was set in onCreateView, which runs before this callback.
        adapter = new com.obbelix.bangbang.collect.adapter.CollectCenterAdapter(getActivity(), points, listView);
        adapter.setOnChangeListener(new com.obbelix.bangbang.collect.adapter.CollectCenterAdapter.OnChangeListener() {
            @Override
            public void onChanged(ExpandableListView parent, int groupOrChildPosition, int viewType) {
                // Redraws the list after adapter changes, but only when it has rows.
                if (parent == null) {
                    return;
                }
                int groupCount = parent.getCount();
                if (groupCount > 0) {
                    parent.invalidate();
                }
            }

        });
        listView.setAdapter(adapter);
        listView.setHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.collect_list_group_item, null));
        // Consuming group clicks stops the groups from collapsing.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        //拉取数据
        loadingView.showLoading();
        loadingView.setOnReloadListener(new CommBeatLoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                // A retry passes -1, so its first returned page is shown immediately, like a first
                // load.
                loadList(-1L);
            }
        });
        currentSubject = UserPrefs.getSubject(UserInfo2.getUserId());
        // One-time wipe: clears all local points and records it, so later launches keep the
        // database.
        if (!UserPrefs.isCollectCenterCleared()) {
            com.obbelix.bangbang.db.CollectCenterDBHelper.getInstance().deleteAll();
            UserPrefs.setCollectCenterCleared(true);
        }
        // The stored row count is the first offset, so only points beyond the local ones are
        // requested; with an empty database this is 0 and the first page is shown immediately.
        loadList(com.obbelix.bangbang.db.CollectCenterDBHelper.getInstance().getCount());
    }

    /**
     * 接收收藏变化消息
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the change action is acted on, the same string registered in onCreateView.
            if (intent != null && "com.obbelix.bangbang.broadcast.test_center_changed"
                    .equals(intent.getAction())) {
                // 通知更新数据
                postCollectedIds(com.obbelix.bangbang.db.CollectCenterDBHelper.getInstance().getSubjectList());
                loadPointsBySubject(CollectCenterListFragment.this.currentSubject);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 注册收藏变化消息
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.test_center_changed");
        // Paired with the unregister in onDestroyView, so each created view registers the receiver
        // once and releases it when the view is destroyed.
        registerReceiver(changeReceiver, filter);
        rootView = inflater.inflate(R.layout.collect_center_list_fragment, null);
        listView = (FlowExpandableListView)
                rootView.findViewById(R.id.skin_feed_collection_list_view);
        listView.setDivider(
                getResources().getDrawable(R.drawable.comm_list_divider));
        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.collect_list_loading);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver(changeReceiver);
    }
}
