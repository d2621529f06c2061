/*
 * Pages through every collected point of one subject in a ViewPager and lets the user delete the
 * point being shown. The arguments supply the subject and the starting index. LoadPointsTask reads
 * that subject's points from the local database in doInBackground, then showPoints sorts them
 * newest first and builds the pager adapter over this fragment's own list. The page listener keeps
 * position in step with the pager. The menu asks the server to delete the point at that position,
 * and only a successful reply removes it locally, broadcasts the change and closes the page once
 * none remain.
 */
package com.obbelix.bangbang.collect.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.CollectCenterBean;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.BaseAsyncTask;
import com.obbelix.comm.ToastUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 收藏考点的ViewPager详情Fragment
 */
public class CollectCenterDetailFragment extends BaseTitleBarFragment {

    private com.obbelix.bangbang.collect.adapter.CollectCenterPagerAdapter adapter = null;
    ViewPager viewPager;
    /**
     * Set from the arguments, then on every page change and after each removal; it indexes beans,
     * so it is range-checked before every use.
     */
    int position = 0;// 当前被点击item的position
    /**
     * The pager adapter is built over this same list instance, so any edit here must be followed
     * by notifyDataSetChanged.
     */
    List<CollectCenterBean> beans = new ArrayList<CollectCenterBean>();
    boolean pendingRefresh;

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int subject = 0;
        Bundle args = getArguments();
        if (args != null) {
            subject = args.getInt("subject");
            // A missing key gives 0, the first page; a missing subject likewise reads as 0.
            position = args.getInt("position_item", 0);
        }
        // onCreateView has already run by this callback, so viewPager exists when showPoints later
        // uses it.
        new LoadPointsTask(this, subject).executeTask(new Integer[0]);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.collect_center_detail_list_fragment, null);
        initTitleBar();
        viewPager = (ViewPager) rootView.findViewById(R.id.collect_container_vp);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                CollectCenterDetailFragment.this.position = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return rootView;
    }

    @Override
    public void menuListener(View v) {
        // Guards against an empty list or a stale index: with 3 beans, positions 0 to 2 pass and 3
        // is ignored; with none, size() - 1 is -1, so nothing is sent.
        if (position <= beans.size() - 1) {
            CollectCenterBean bean = beans.get(this.position);
            deletePoint(bean);
        }
    }

    /**
     * 删除考点
     */
    private void deletePoint(final CollectCenterBean bean) {
        HashMap<String, String> params = new HashMap<String, String>();
        String subject = bean.getSubject();
        params.put("subject", subject);
        params.put("pointName", bean.getPointName());
        // This is the same request the favourite toggle in the main detail screen sends, where 1
        // adds instead.
        params.put("modifiedAs", 0 + "");// 删除收藏
        Response.Listener<CollectCenterBean> listener = new Response.Listener<CollectCenterBean>() {
            @Override
            public void onResponse(CollectCenterBean response) {
                // Local removal waits for a successful reply; on a null or failed reply nothing
                // changes and no message is shown.
                if (response != null && response.isSuccess()) {
                    removeCurrentPoint(bean);
                }
            }
        };
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("feed_10018"),
                params, CollectCenterBean.class, listener);
        RequestManager.getInstance(getContextSafely()).addRequest(request);
    }

    /**
     * 删除指定的考点
     */
    protected void removeCurrentPoint(CollectCenterBean beanToRemove) {
        // Looks the bean up with its equals method; if the list was reloaded meanwhile the result
        // can be -1, which skips straight to the empty check.
        int index = beans.indexOf(beanToRemove);
        // 正常删除
        if (index >= 0) {
            ToastUtils.showToast(getContextSafely(), "删除成功");

            CollectCenterBean bean = beans.get(index);
            beans.remove(index);
            // Deletes the local row keyed by subject and point name so the database matches the
            // server.
            com.obbelix.bangbang.db.CollectCenterDBHelper.getInstance().delete(bean.getSubject(), bean.getPointName());
            // Other screens registered for this action, such as the list fragment, reload their
            // points from the database on it.
            sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.test_center_changed"));
            this.adapter.notifyDataSetChanged();
            // Reread from the pager after the data change so the next delete targets whichever
            // page is now shown.
            this.position = this.viewPager.getCurrentItem();
        }
        // 考点已全部删除
        if (beans.size() == 0) {
            finishPage();
        }
    }

    @SuppressWarnings("deprecation")
    static class LoadPointsTask extends BaseAsyncTask {
        /**
         * Held softly so the task does not keep the fragment alive; if the reference is cleared
         * before results arrive, showPoints does nothing.
         */
        SoftReference<CollectCenterDetailFragment> fragmentRef;
        int subject;

        LoadPointsTask(CollectCenterDetailFragment fragment, int subject) {
            this.fragmentRef = new SoftReference<>(fragment);
            this.subject = subject;
        }

        /**
         * Called from doInBackground; the varargs are unused because the subject comes from the
         * constructor.
         */
        protected List<CollectCenterBean> queryPoints(Integer... v) {
            return com.obbelix.bangbang.db.CollectCenterDBHelper.getInstance().getAllData(subject);
        }

        protected void showPoints(List<CollectCenterBean> beans) {
            CollectCenterDetailFragment fragment = fragmentRef.get();
            if (fragment == null || beans == null) {
                return;
            }
            fragment.beans.clear();
            fragment.beans.addAll(beans);
            // Sorts by createTime descending: a point created at 200 comes before one created at
            // 100, and equal times keep their database order because Collections.sort is stable.
            Collections.sort(fragment.beans, new Comparator<CollectCenterBean>() {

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
            // beans only becomes non-empty here, after the adapter exists, so removeCurrentPoint
            // never reaches a null adapter.
            fragment.adapter = new com.obbelix.bangbang.collect.adapter.CollectCenterPagerAdapter(
                    fragment.getChildFragmentManager(), fragment.beans);
            fragment.viewPager.setAdapter(fragment.adapter);
            // The starting index is applied only when in range; for example, index 5 with 3 beans
            // leaves the pager on its first page.
            if (fragment.position <= fragment.beans.size() - 1) {
                fragment.viewPager.setCurrentItem(fragment.position);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return queryPoints((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Unchecked cast of the list returned by doInBackground.
            showPoints((List<CollectCenterBean>) o);
        }
    }
}
