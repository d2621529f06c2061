/*
 * queryPoints reads every stored point, copies them as TestCenterBean and sorts them newest first
 * by creation time. For a subject other than 0, it keeps only the points whose subject ends with
 * that subject's name. The task runs queryPoints off the main thread. On the main thread it
 * replaces the fragment's beans, refreshes the adapter, expands every group and shows either the
 * empty hint or the list.
 */
package com.obbelix.bangbang.activity.feed;

import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comm.utils.FeedUtils;
import com.obbelix.bangbang.data.BeanCopier;
import com.obbelix.bangbang.db.TestingCenterDBHelper;
import com.obbelix.bangbang.model.TestCenterBean;
import com.obbelix.comm.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the collected knowledge points of one subject (0: all) into the list. With reload, an
 * empty store also asks the heartbeat service to fetch them from the server.
 */
class LoadTestCentersTask extends BaseAsyncTask<Integer, Void, List<TestCenterBean>> {

    private final TestCenterFragment fragment;
    private final int subject;
    private final boolean reload;

    LoadTestCentersTask(TestCenterFragment fragment, int subject, boolean reload) {
        this.fragment = fragment;
        this.subject = subject;
        this.reload = reload;
    }

    @Override
    protected List<TestCenterBean> doInBackground(Integer... params) {
        return queryPoints(subject);
    }

    /** The stored points of subject (0: all), newest first. */
    static List<TestCenterBean> queryPoints(int subject) {
        List<TestCenterBean> all = BeanCopier.copyAll(
                TestingCenterDBHelper.getInstance().getAllData(), TestCenterBean.class);
        // The filter runs after this sort, so a single subject's list keeps the newest-first
        // order.
        Collections.sort(all, new Comparator<TestCenterBean>() {
            @Override
            public int compare(TestCenterBean lhs, TestCenterBean rhs) {
                // The order is descending: times 200 and 100 give -1 for the 200 point, which then
                // comes first. Equal times return 0 and keep their stored order, because
                // Collections.sort is stable.
                return lhs.getCreateTime() < rhs.getCreateTime() ? 1
                        : (lhs.getCreateTime() == rhs.getCreateTime() ? 0 : -1);
            }
        });
        if (subject == 0) {
            return all;
        }
        // The subject number becomes a name through FeedUtils and is matched as a suffix, so a
        // point's subject may carry text before the name. A null subject never matches.
        String name = FeedUtils.getSubjectName(String.valueOf(subject), true);
        List<TestCenterBean> points = new ArrayList<TestCenterBean>();
        for (TestCenterBean point : all) {
            if (point.getSubject() != null && point.getSubject().endsWith(name)) {
                points.add(point);
            }
        }
        return points;
    }

    @Override
    protected void onPostExecute(List<TestCenterBean> points) {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.beans.clear();
        fragment.beans.addAll(points);
        fragment.adapter.refresh(true);
        for (int i = 0; i < fragment.adapter.getGroupCount(); i++) {
            fragment.listView.expandGroup(i);
        }
        if (points.isEmpty()) {
            fragment.loadingView.showBackgroundHint(R.drawable.feed_img_none, "还没有收藏过考点");
            // Only a reload starts the sync; a plain load of an empty store just shows the hint.
            if (reload) {
                fragment.startSyncService();
            }
        } else {
            fragment.loadingView.setVisibility(View.GONE);
        }
    }
}
