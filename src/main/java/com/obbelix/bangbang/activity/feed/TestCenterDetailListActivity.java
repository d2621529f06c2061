/*
 * Pages through locally stored favorite test points in a ViewPager, one TestCenterDetailFragment
 * per bean. onCreate reads the starting page from the "position_item" extra, wires the pager and
 * starts LoadFavoritesTask with this activity. position follows the shown page and indexes beans.
 * The menu sends a remove request for the bean at position; onRemoved then drops that bean,
 * rebuilds every fragment, deletes the row from TestCenterDbManager, broadcasts the change and
 * refreshes the pager, finishing once the list is empty.
 */
package com.obbelix.bangbang.activity.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.util.ToastUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.data.db.TestCenterDbManager;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.TestCenterBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 考点列表
 * 
 */
public class TestCenterDetailListActivity extends BaseActivity3 {
    ViewPager viewPager;
    boolean dataLoaded;
    /**
     * Index into beans of the page on screen; starts at the "position_item" extra, default 0.
     */
    int position = 0;
    List<TestCenterBean> beans = new ArrayList();
    TestCenterDetailPagerAdapter adapter;
    /**
     * Pager pages, parallel to beans; the adapter reads this list directly.
     */
    List<TestCenterDetailFragment> items = new ArrayList();

    private void loadBeans() {
        new LoadFavoritesTask(this).executeTask(new Integer[0]);
    }

    private void initViews() {
        if (getIntent() != null) {
            position = getIntent().getIntExtra("position_item", 0);
        }
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setOnPageChangeListener(new DetailPageChangeListener(this));
    }

    private void removeFavorite(TestCenterBean point) {
        HashMap<String, String> params = new HashMap();
        params.put("subject", point.getSubject());
        params.put("pointName", point.getPointName());
        params.put("modifiedAs", "0");
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000129"), params, TestCenterBean.class,
                new RemoveFavoriteResponseListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    protected void onRemoved(TestCenterBean point) {
        // Valid only while position is a real index: with 3 beans, positions 0 to 2 pass and 3 is
        // skipped.
        if (position <= beans.size() - 1) {
            ToastUtil.showToast(getApplicationContext(), "删除成功");
            // The bean removed is the one at position, not the point argument.
            TestCenterBean removeBean = beans.get(position);
            beans.remove(position);
            // Every fragment is recreated because each one keeps its bean in its arguments; a
            // fresh list stays in step with beans after the removal.
            items.clear();
            for (TestCenterBean item : beans) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("content", item);
                TestCenterDetailFragment fragment = new TestCenterDetailFragment();
                fragment.setArguments(bundle);
                items.add(fragment);
            }
            TestCenterDbManager.getInstance().delete(removeBean.getSubject(), removeBean.getPointName());
            sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.test_center_changed"));
            adapter.notifyDataSetChanged();
            // Re-read after notify because the pager may move: removing the last of 3 pages at
            // index 2 leaves the pager on index 1.
            position = viewPager.getCurrentItem();
        }

        // Runs even when the guard above failed, so an empty list always closes the screen.
        if (beans.size() == 0) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_center_list);
        initViews();
        loadBeans();
    }

    @Override
    public void menuListener(View v) {
        // Same index guard as onRemoved, so no request goes out for a position that is out of
        // range.
        if (position <= beans.size() - 1) {
            showLoadingDialog();
            TestCenterBean innerPoint = beans.get(position);
            removeFavorite(innerPoint);
        }
    }

    class TestCenterDetailPagerAdapter extends FragmentStatePagerAdapter {


        public TestCenterDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) items.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, which makes the pager drop and rebuild every page
            // after notifyDataSetChanged; this is what shows the rebuilt fragments.
            return -2;
        }

    }

}
