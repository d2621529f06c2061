/*
 * Hosts two feed fragments in a ViewPager, with a sliding tab strip placed in the center of the
 * title bar. Both fragments receive this activity's handler. applySkin reads a background drawable
 * state and two colors, and onCreate passes them to the tab strip. currentFragment starts as the
 * list fragment and decides three things: whether the menu is enabled, what a menu click does, and
 * how the back button is handled.
 */
package com.obbelix.bangbang.activity.feed;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obbelix.util.ScreenUtil;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.activity.live.LiveFeedListFragment;
import com.obbelix.bangbang.skin.ConfigStore.SkinAttr;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.views.ImageTouchView;
import com.obbelix.bangbang.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FeedListActivity extends BaseActivity3 {
    /**
     * The order of this list sets the pager positions: index 0 is the list fragment and index 1 is
     * the live fragment. The titles in FeedPagerAdapter must follow the same order.
     */
    List<BaseFeedListFragment> fragments = new ArrayList<>();
    BaseFeedListFragment currentFragment;
    ImageTouchView detailView;
    private FeedListFragment listFragment;
    private LiveFeedListFragment liveFragment;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private FeedPagerAdapter pagerAdapter;
    @SuppressLint("HandlerLeak")
    private Handler handler = new FeedHandler(this);
    private Drawable.ConstantState backgroundState;
    private int defaultColor;
    private int highlightColor;

    final void updateMenu() {
        // The menu is enabled when hasContent returns false. For FeedListFragment, hasContent
        // returns true on an empty list, so the menu there is enabled only while feeds exist.
        if (currentFragment != null) {
            titleBar.setMenuEnabled(!currentFragment.hasContent());
        }
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public boolean applySkin() {
        if (!super.applySkin()) {
            return false;
        }

        List<SkinAttr> cachedItems = getCachedItems();
        if (cachedItems != null) {
            SkinManager sm = SkinManager.getInstance(getApplicationContext());
            for (SkinAttr item : cachedItems) {
                String value = item.value;
                if ("skin_titlebar_back".equals(item.name)) {
                    backgroundState = sm.getDrawableState(value);
                } else if ("hightColor".equals(item.name)) {
                    highlightColor = sm.getColor(value);
                } else if ("defaultColor".equals(item.name)) {
                    defaultColor = sm.getColor(value);
                }
            }
        }
        return true;
    }

    @Override
    public void menuListener(View v) {
        super.menuListener(v);
        // A menu click goes to the current fragment's loadData. For FeedListFragment, that call
        // opens the clear-all confirmation dialog.
        if (null != currentFragment) {
            currentFragment.loadData();
        }
    }

    @Override
    public void onBackPressed() {
        // A visible detail image takes the back press first and is hidden. After that comes the
        // condition: a null fragment falls through to super. If supportsPopup is true, the press
        // is consumed and dismissPopup is never called, because of short-circuit evaluation.
        // Otherwise super runs only when dismissPopup returns false.
        if (detailView != null && detailView.getVisibility() != View.GONE) {
            detailView.setVisibility(View.GONE);
        } else if ((currentFragment == null || !currentFragment.supportsPopup())
                && (currentFragment == null || !currentFragment.dismissPopup())) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds);
        titleBar.setTitleBarText("");

        detailView = (ImageTouchView) findViewById(R.id.feed_list_image_detail);

        listFragment = new FeedListFragment();
        listFragment.setHandler(handler);

        liveFragment = new LiveFeedListFragment();
        liveFragment.setHandler(handler);

        currentFragment = listFragment;

        fragments.add(listFragment);
        fragments.add(liveFragment);

        viewPager = (ViewPager) findViewById(R.id.fragment_container);

        pagerAdapter = new FeedPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Each tab is 100 density-independent pixels wide. For example, at a density of 2.0 that
        // comes to 200 px.
        int pagerTabWidth = (int) (100 * ScreenUtil
                .getDensity(getApplicationContext()));
        tabStrip = new PagerSlidingTabStrip(this);
        tabStrip.setTextSize(16);
        // These colors hold whatever applySkin set before this point. If applySkin has not set
        // them, they are still 0.
        tabStrip.setTabIndiTextColor(highlightColor);
        tabStrip.setTextColor(defaultColor);
        tabStrip.setViewPager(viewPager, true, new LinearLayout.LayoutParams(pagerTabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        tabStrip.setTextBackgroundColorDrawable(backgroundState);

        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        titleBar.setCenterView(tabStrip, titleParams);
        titleBar.showCenter();

        // The page-change listener receives the same tab strip that was set on the pager above.
        viewPager.setOnPageChangeListener(new TabPageChangeListener(this, Objects.requireNonNull(tabStrip)));
    }


    /**
     * An inner class, so it reads the outer fragments list directly for both its count and its
     * items.
     */
    public class FeedPagerAdapter extends FragmentPagerAdapter {
        private List<String> titles = new ArrayList<>();

        public FeedPagerAdapter(FragmentManager fm) {
            super(fm);
            // The titles are indexed by position and must stay in step with the fragments list.
            // Any position past the second would throw.
            titles.add("拍照搜题");
            titles.add("老师答疑");
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

}
