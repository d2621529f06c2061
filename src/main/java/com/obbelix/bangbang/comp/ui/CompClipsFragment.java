/*
 * Shows the saved-compositions screen as a two-tab pager: page 0 lists compositions
 * (CompClipsListFragment in mode 1) and page 1 lists paragraphs (mode 2). onCreateView builds both
 * children, hands them to the pager through ClipsPagerAdapter and wires the tab strip.
 * onActivityCreated runs afterwards, picks the starting tab from the last ids held by
 * UserStateManager, and posts a delayed ClipsSwitchRunnable. The back key and clearChildFragments
 * both close the popups of the two children, which exist only once onCreateView has run.
 */
package com.obbelix.bangbang.comp.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.views.CommPagerSlidingTabStrip;
import com.obbelix.bangbang.comp.adapter.ClipsPagerAdapter;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.manager.UserStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * classname：CompClipsFragment.java 文件描述：片段收藏的fragment类
 */
public class CompClipsFragment extends CompBaseFragment {

    private CommPagerSlidingTabStrip tabStrip;

    CompClipsListFragment compositionFragment;

    CompClipsListFragment paragraphFragment;

    private ViewPager viewPager;

    /**
     * initFragments fills this list with compositions first and paragraphs second, matching the
     * indexes 0 and 1 that onActivityCreated selects.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    private Handler handler = new Handler();

    @Override
    protected String getPageCode() {
        return null;
    }

    private void initFragments() {
        // Clearing first keeps the list at two entries when the view is created again.
        this.fragments.clear();
        this.compositionFragment = new CompClipsListFragment();

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putInt("mode", 1);
        this.compositionFragment.setArguments(fragmentArgs);

        this.paragraphFragment = new CompClipsListFragment();
        Bundle fragmentArgs2 = new Bundle();
        fragmentArgs2.putInt("mode", 2);
        this.paragraphFragment.setArguments(fragmentArgs2);

        this.fragments.add(this.compositionFragment);
        this.fragments.add(this.paragraphFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both children's popups close before the key is passed on, and the parent's result is
            // returned as is.
            this.paragraphFragment.dismissPopup();
            this.compositionFragment.dismissPopup();
        }

        return super.onKeyDown(keyCode, event);

    }

    public void clearChildFragments(View exceptView) {
        this.paragraphFragment.dismissPopup();
        this.compositionFragment.dismissPopup();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();
        // Names are collected first and then removed in one transaction. A fragment is only found
        // if it was added with a tag equal to its back stack entry name.
        int fragmentNum = fm.getBackStackEntryCount();
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < fragmentNum; i++) {
            FragmentManager.BackStackEntry en = fm.getBackStackEntryAt(i);
            if (en != null) {
                tags.add(en.getName());
            }
        }
        for (String tag : tags) {
            Fragment f = fm.findFragmentByTag(tag);
            if (f != null) {
                tran.remove(f);
            }
        }
        // commitAllowingStateLoss lets this run after the state has been saved, at the cost of the
        // removal being lost if that state is restored.
        tran.commitAllowingStateLoss();
    }

    @Override
    protected void onThumbUploaded(String thumbUrl) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int comLastId = UserStateManager.getInstance().getLastCompositionId();
        int paraLastId = UserStateManager.getInstance().getLastParagraphId();
        // 如果作文为空，而片段不为空，则默认选中片段tab，否则默认选中精选作文tab，如果都为空，则默认选中精选作文tab
        if (comLastId == 0 && paraLastId != 0) {
            // For example, a last composition id of 0 and a last paragraph id of 7 select page 1.
            // Ids of 0 and 0, or any non-zero composition id, select page 0. Each branch tracks
            // the page-view event that matches its page.
            this.viewPager.setCurrentItem(1);
            EventTracker.track(new UserEvent("article_library_paragraph_pv"));
        } else {
            this.viewPager.setCurrentItem(0);
            EventTracker.track(new UserEvent("article_library_composite_pv"));
        }
        // Runs 300 ms later instead of at once, and onDestroyView removes it if the view goes
        // first.
        this.handler.postDelayed(new ClipsSwitchRunnable(this), 300);

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.comp_clips, null);
        // The children must exist before the adapter is built, because the adapter is given the
        // fragments list.
        initFragments();
        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.comp_fragment_container);
        // The child fragment manager makes the pages belong to this fragment. It is also the
        // manager that clearChildFragments searches.
        ClipsPagerAdapter adapter = new ClipsPagerAdapter(getChildFragmentManager(), this.fragments);
        this.viewPager.setAdapter(adapter);
        initTitleBar();
        this.titleBar.setTitleBarText("作文收藏");
        this.titleBar.setMenuVisible(View.GONE);
        this.titleBar.setMenu2Visible(View.GONE);
        this.tabStrip = (CommPagerSlidingTabStrip) this.rootView.findViewById(R.id.comp_tabs);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The same dp45 margin is set on the left and right of the layout params handed to the tab
        // strip.
        int margin = getResources().getDimensionPixelOffset(R.dimen.dp45);
        lp.setMargins(margin, 0, margin, 0);
        this.tabStrip.setViewPager(this.viewPager, true, lp);
        this.viewPager
                .setOnPageChangeListener(new ClipsPageChangeListener(this, Objects.requireNonNull(this.tabStrip)));
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // Removing every callback and message stops a pending ClipsSwitchRunnable from touching
        // the view after it is gone.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
