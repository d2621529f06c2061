/*
 * Hosts two history tabs, photo-search history and teacher answers, in a ViewPager with a sliding
 * tab strip. It also owns the title bar, whose menu clears the current tab after confirmation. It
 * listens on EventBus between onCreateView and onDestroyView. MenuCheckEvent enables the menu from
 * currentFragment.isEmpty, ShowImageEvent loads an image into the detail view, and
 * CollectCenterEvent opens a detail page. The back key goes first to the image detail view, then
 * to the current tab, then to default handling.
 */
package com.obbelix.bangbang.history.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.model.CollectCenterBean;
import com.obbelix.bangbang.collect.ui.CollectCenterDetailMainFragment;
import com.obbelix.bangbang.model.ImageArg;
import com.obbelix.bangbang.comm.views.CommImageTouchView;
import com.obbelix.bangbang.comm.views.CommPagerSlidingTabStrip;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.bangbang.history.model.CollectCenterEvent;
import com.obbelix.bangbang.history.model.MenuCheckEvent;
import com.obbelix.bangbang.history.model.ShowImageEvent;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HistoryListMainFragment extends BaseTitleBarFragment {
    /**
     * Tab that the clear menu and the back key act on. It is set to historyFragment in
     * onActivityCreated.
     */
    HIstoryBaseListFragment currentFragment;
    /**
     * 搜题历史
     */
    private HistoryListFragment historyFragment;
    /**
     * live
     */
    private HistoryLiveListFragment liveFragment;
    private ViewPager viewPager;
    private HistoryPagerAdapter pagerAdapter;
    /**
     * 顶部标签
     */
    private CommPagerSlidingTabStrip tabStrip;
    /**
     * 2个fragment
     */
    List<HIstoryBaseListFragment> fragments = new ArrayList<>();

    /**
     * detail
     */
    private CommImageTouchView imageDetailView;

    /**
     * 对话框
     */
    private void showClearDialog() {
        // No dialog is built once the page is finishing.
        if (!isPageFinishing()) {
            obbelixDialog = new CommObbelixDialog(getActivity(), null,
                    getString(R.string.tips_clear_all_data), false);
            obbelixDialog.show();
            obbelixDialog.showSingleButton(false);
            obbelixDialog.setCanceledOnTouchOutside(false);
            obbelixDialog.setLeftButtonText(getString(R.string.tips_not_real));
            obbelixDialog.setRightButtonText(getString(R.string.tips_real));
            // Only the confirm button gets a listener here. It closes the dialog and clears
            // whichever tab is current when it is pressed.
            obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    currentFragment.clearAll();
                }
            });

        }
    }
    /**
     * 根据当前列表是否为空更新菜单状态
     */
    final void updateMenuState() {
        if (currentFragment != null) {
            // The menu is enabled only while the current tab has items. With no current tab the
            // state is left unchanged.
            obbelixTitleBarView.setMenuEnabled(!currentFragment.isEmpty());
        }
    }

    /**
     * 返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isConsume;
            // A visible image detail view is hidden first. Otherwise the tab may consume the press
            // through consumeBack or by closing its popup, and only then does default handling
            // run.
            if (imageDetailView != null && imageDetailView.getVisibility() != View.GONE) {
                imageDetailView.setVisibility(View.GONE);
                isConsume = true;
            } else {
                if (currentFragment != null && currentFragment.consumeBack()
                        || currentFragment != null && currentFragment.dismissPopupMenu()) {
                    isConsume = true;
                } else {
                    isConsume = super.onKeyDown(keyCode, event);
                }
            }
            return isConsume;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void menuListener(View v) {
        // The clear dialog opens only when ClickUtils.isFastClick(1000L) is false, so rapid repeat
        // taps open it once.
        if (!ClickUtils.isFastClick(1000L)) {
            showClearDialog();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.historyFragment= new HistoryListFragment();
        this.liveFragment = new HistoryLiveListFragment();
        this.currentFragment = historyFragment;

        // Cleared first so a recreated view does not add the two tabs again and double the pager's
        // count.
        fragments.clear();
        fragments.add(this.historyFragment);
        fragments.add(this.liveFragment);

        // Created after fragments is filled, since getCount and getItem read from it.
        pagerAdapter = new HistoryPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int cc = getResources().getDimensionPixelOffset(R.dimen.dp45);
        // Each tab gets equal left and right margins taken from R.dimen.dp45.
        params.setMargins(cc, 0, cc, 0);

        tabStrip.setViewPager(viewPager, true, params);
        // requireNonNull throws at once if onCreateView did not set tabStrip.
        viewPager.setOnPageChangeListener(new PageChangeListener(this, Objects.requireNonNull(tabStrip)));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.history_list_main_fragment, null);
        // Registration is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        initTitleBar();
        obbelixTitleBarView.setObbelixTitleBarListener(this);
        obbelixTitleBarView.setTitleBarText("历史");
        imageDetailView = (CommImageTouchView) rootView
                .findViewById(R.id.history_feed_list_image_detail_v);
        obbelixTitleBarView.setBottomLineColor(getResources().getColor(R.color.view_bg_line_1));

        tabStrip = (CommPagerSlidingTabStrip) rootView.findViewById(R.id.history_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.history_fragment_container_vp);

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private class HistoryPagerAdapter extends FragmentPagerAdapter {

        private List<String> titles = new ArrayList<>();

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
            // Titles line up with fragments by index: 0 is the history tab and 1 the live tab. Any
            // added fragment needs a matching title, or getPageTitle throws
            // IndexOutOfBoundsException.
            titles.add("拍照搜题");
            titles.add("老师答疑");
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventCentreEvent(CollectCenterEvent event) {
        CollectCenterBean bean = event.getBean();
        // Opens the detail page only when both subject and point name are non-empty, passing the
        // bean as a Parcelable under "content".
        if (StringUtils.isNotEmpty(bean.getSubject())
                && StringUtils.isNotEmpty(bean.getPointName())) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("content", bean);
            openPage(CollectCenterDetailMainFragment.class
                    .getSimpleName(), bundle);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventCheckMenu(MenuCheckEvent event) {
        updateMenuState();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventShowImage(ShowImageEvent event) {
        ImageArg url = event.getImageArg();

        // A null image arg is ignored and the detail view is left as it was.
        if (url != null) {
            imageDetailView.setImageURL(url);
        }
    }

}
