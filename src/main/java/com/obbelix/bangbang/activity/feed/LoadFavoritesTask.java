/*
 * Loads the points of TestCenterFragment.currentGroup through LoadTestCentersTask.queryPoints off
 * the main thread. It then rebuilds the detail activity's pages: beans and items are replaced, and
 * one TestCenterDetailFragment is made per point with the point as its "content" argument. A new
 * pager adapter is set before the pager moves to the stored position.
 */
package com.obbelix.bangbang.activity.feed;

import android.os.Bundle;

import com.obbelix.bangbang.model.TestCenterBean;
import com.obbelix.comm.BaseAsyncTask;

import java.util.List;

/**
 * Reads the collected knowledge points of the list's subject, in the list's order, and shows one
 * page each, starting at the one that was tapped.
 */
class LoadFavoritesTask extends BaseAsyncTask<Integer, Void, List<TestCenterBean>> {

    private final TestCenterDetailListActivity activity;

    LoadFavoritesTask(TestCenterDetailListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List<TestCenterBean> doInBackground(Integer... params) {
        // The execute parameters are ignored; the subject comes from the static field.
        return LoadTestCentersTask.queryPoints(TestCenterFragment.currentGroup);
    }

    @Override
    protected void onPostExecute(List<TestCenterBean> points) {
        if (activity.isFinishing()) {
            return;
        }
        activity.beans.clear();
        activity.beans.addAll(points);
        activity.items.clear();
        for (TestCenterBean point : points) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("content", point);
            TestCenterDetailFragment page = new TestCenterDetailFragment();
            page.setArguments(bundle);
            activity.items.add(page);
        }
        activity.adapter = activity.new TestCenterDetailPagerAdapter(activity.getSupportFragmentManager());
        activity.viewPager.setAdapter(activity.adapter);
        // A position past the end leaves the pager on its first page: for example, position 5 with
        // three points.
        if (activity.position < points.size()) {
            activity.viewPager.setCurrentItem(activity.position);
        }
        // dataLoaded is set only once the pages are in place, and never when the activity is
        // finishing.
        activity.dataLoaded = true;
    }
}
