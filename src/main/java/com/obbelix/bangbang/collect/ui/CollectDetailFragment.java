/*
 * Shows saved items one per page in a swipeable pager, starting from data grouped by month that is
 * flattened into one list in month order. The month list and the two start indexes come from the
 * saved bundle or from ExtraMap, and onSaveInstanceState maps the current page back to a month
 * index and an item index. The static currentCollect follows the page on screen and is what the
 * live button, the subject change and deletion act on. Both edits update CacheManager, adjust the
 * flat list and the pager, and send the "feed_collect_changed" broadcast so other screens can
 * refresh.
 */
package com.obbelix.bangbang.collect.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseLiveFragment;
import com.obbelix.bangbang.cache.CacheManager;
import com.obbelix.bangbang.collect.adapter.CollectDetailPagerAdapter;
import com.obbelix.bangbang.collect.adapter.CollectListAdapter;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.model.FeedCollect;
import com.obbelix.bangbang.comm.model.FeedDetail;
import com.obbelix.bangbang.model.ImageArg;
import com.obbelix.bangbang.comm.model.LiveConfigBean;
import com.obbelix.bangbang.comm.views.CommImageTouchView;
import com.obbelix.bangbang.comm.views.CommListDialog;
import com.obbelix.bangbang.comm.views.CommObbelixTitleBarView;
import com.obbelix.bangbang.common.ExtraMap;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.guwen.ui.GuWenDetailFragment;
import com.obbelix.bangbang.live.ui.LiveFragment;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectDetailFragment extends BaseLiveFragment implements
        CollectDetailPageFragment.PageCallback {
    /**
     * Set on start, on every page change and after removals; being static, it is shared by all
     * instances of this class and readable from other classes.
     */
    public static FeedCollect currentCollect;
    private CollectListAdapter.CollectItemByMonth currentMonth;
    private List<CollectListAdapter.CollectItemByMonth> monthList;
    /**
     * Position of the current month in monthList; -1 until restored or found by locateMonth.
     */
    private int monthIndex = -1;
    /**
     * Position of the item inside its month's list, paired with monthIndex.
     */
    private Integer beanIndex = -1;
    /**
     * Flattened copy of all month lists in month order, so an index here equals a pager position.
     */
    ArrayList<FeedCollect> collectList = new ArrayList<FeedCollect>();
    ViewPager viewPager;
    private CollectDetailPagerAdapter pagerAdapter;
    /**
     * Pager position of the item on screen, kept in step by the page listener and used for
     * removals.
     */
    int currentIndex = 0;
    /**
     * Map holding "feed_collect_list" and both index keys; the same map is updated and written
     * back on save.
     */
    private HashMap<String, Object> savedState;
    /**
     * Item captured when a subject change starts, so the response updates that item even if the
     * user has swiped since.
     */
    private FeedCollect subjectCollect;
    private View liveButtonView;
    private CommListDialog optionsDialog;
    boolean needsRefresh;
    boolean modified = false;

    /**
     * Counts all items in months before monthIndex, then adds beanIndex. With month sizes 3, 2 and
     * 4, monthIndex 2 and beanIndex 1 give 3 + 2 + 1 = 6.
     */
    private int getFlatPosition(int monthIndex, int beanIndex) {
        int result = 0;
        for (int i = 0; i < monthList.size(); i++) {
            if (i < monthIndex) {
                result += monthList.get(i).getCollectList().size();
            }
        }
        return result + beanIndex;
    }

    /**
     * Finds the first month whose list holds the item (indexOf, so equals decides) and sets
     * monthIndex, beanIndex and currentMonth; if no month holds it, all three keep their old
     * values.
     */
    private void locateMonth(FeedCollect collect) {
        for (int i = 0; i < monthList.size(); i++) {
            int index = monthList.get(i).getCollectList().indexOf(collect);
            if (index >= 0) {
                monthIndex = i;
                beanIndex = index;
                currentMonth = monthList.get(i);
                return;
            }
        }
    }

    private CommImageTouchView imageView;

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On recreation this comes from the saved bundle, otherwise from ExtraMap. The map must
        // hold both index keys, or the unboxing below throws. Without "feed_collect_list" the page
        // closes.
        savedState = restoreState(savedInstanceState);
        monthList = (List<CollectListAdapter.CollectItemByMonth>) savedState
                .get("feed_collect_list");
        if (monthList == null) {
            finishPage();
        } else {
            monthIndex = (Integer) savedState.get(FEED_COLLECT_MONTH_INDEX);
            beanIndex = (Integer) savedState.get(FEED_COLLECT_BEAN_INDEX);
            currentMonth = monthList.get(monthIndex);
            currentCollect = currentMonth.getCollectList().get(0);
            // Same month-then-item order that getFlatPosition counts in, so its result lines up
            // with this list.
            for (int i = 0; i < monthList.size(); i++) {
                for (int j = 0; j < monthList.get(i).getCollectList().size(); j++) {
                    collectList.add(monthList.get(i).getCollectList().get(j));
                }
            }
            // The adapter gets the whole flat list plus beanIndex, and this fragment as the page
            // callback.
            pagerAdapter = new CollectDetailPagerAdapter(this.getChildFragmentManager(),
                    collectList, beanIndex, this);
            viewPager.setAdapter(pagerAdapter);
            // Keeps currentIndex and currentCollect tied to the visible page and shows or hides
            // the live button for it.
            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                public void onPageSelected(int position) {
                    currentIndex = position;
                    currentCollect = collectList.get(position);
                    updateLiveButton();
                }
            });
            // The listener fires only on page changes, so the button state for the first shown
            // item is set here.
            updateLiveButton();
            // Keeps two pages on each side of the current one alive.
            viewPager.setOffscreenPageLimit(2);
            // Set here as well because the pager does not report a selection when the start
            // position equals its current item, for example 0.
            currentIndex = getFlatPosition(monthIndex, beanIndex);
            viewPager.setCurrentItem(getFlatPosition(monthIndex, beanIndex));
        }
    }

    /**
     * Needs currentCollect set and liveButtonView created; non-livable items hide the button
     * entirely (GONE) and stop it taking clicks.
     */
    final void updateLiveButton() {
        if (currentCollect.isLivable()) {
            liveButtonView.setClickable(true);
            liveButtonView.setVisibility(View.VISIBLE);
        } else {
            liveButtonView.setClickable(false);
            liveButtonView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.collect_detail_fragment,
                null);
        initTitleBar();
        imageView = (CommImageTouchView) rootView.findViewById(R.id.collect_feed_list_image_itv);
        // Title text reads "question details".
        obbelixTitleBarView.setTitleBarText("题目详情");
        viewPager = (ViewPager) rootView.findViewById(R.id.collect_container_vp);
        liveButtonView = rootView.findViewById(R.id.collect_live_bottom_button_view);
        // Clicks are handled by a listener object that holds this fragment.
        liveButtonView.setOnClickListener(new LiveButtonClickListener(this));
        return rootView;
    }

    /**
     * A non-null bundle means the fragment is being recreated, so its saved map under getStateKey
     * wins; otherwise the map comes from ExtraMap for this class.
     */
    private HashMap<String, Object> restoreState(Bundle savedInstanceState) {
        HashMap<String, Object> state = null;
        if (savedInstanceState != null) {
            state = (HashMap<String, Object>) savedInstanceState
                    .getSerializable(getStateKey());
        } else {
            state = ExtraMap.consume(CollectDetailFragment.class);
        }
        return state;
    }

    public static final String FEED_COLLECT_MONTH_INDEX = "feed_collect_month_index";
    public static final String FEED_COLLECT_BEAN_INDEX = "feed_collect_bean_index";

    /**
     * Swipes and removals change which item is shown, so the pager position is turned back into
     * month and item indexes before saving; the bounds check skips this when the position is
     * beyond the flat list.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int position = viewPager.getCurrentItem();
        if (position < collectList.size()) {
            locateMonth(collectList.get(position));
        }
        savedState.put(FEED_COLLECT_MONTH_INDEX, monthIndex);
        savedState.put(FEED_COLLECT_BEAN_INDEX, beanIndex);
        // The whole map, including the month list, is stored under the class's simple name and
        // read back by restoreState.
        outState.putSerializable(getStateKey(), savedState);
    }

    /**
     * When another order may be opened, balance data goes to LiveFragment through ExtraMap and
     * item data through a Bundle with src 3; otherwise the buy-class page opens with argument 1.
     */
    @Override
    protected void checkLiveResult(LiveConfigBean configBean) {
        if (configBean.isOpenNextOrder()) {
            Map<String, Object> extra = ExtraMap.obtain(LiveFragment.class);
            extra.put("balance", configBean.getBalance());
            extra.put("available_balance", configBean.getAvailableBalance());
            extra.put("balance_type", configBean.getBalanceType());
            extra.put("is_first_order", configBean.isFirstOrder());

            Bundle bundle = new Bundle();
            bundle.putInt("src", 3);
            // The subject must be a numeric string; Integer.parseInt throws NumberFormatException
            // otherwise.
            bundle.putInt("subject", Integer.parseInt(currentCollect.getSubject()));
            bundle.putString("answer_id", currentCollect.getAid());
            bundle.putString("question", currentCollect.getQuestion());
            bundle.putString("domain", currentCollect.getDomain());
            openPage(LiveFragment.class.getSimpleName(), bundle, CoreAnim.none, true, true);
        } else {
            startToBuyClassPage(1);
        }
    }

    @Override
    public void openCamera(String path) {
    }

    @Override
    public void scanCode(String text) {
    }

    /**
     * Posts a fav_10004 request for one favId; the reply is parsed into FeedDetail and goes to
     * CollectDetailRequestListener.
     */
    public void loadCollectDetail(String favId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("favId", favId);
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("fav_10004"),
                params, FeedDetail.class, new CollectDetailRequestListener(this));
        RequestManager.getInstance(getAppContext()).addRequest(request);
    }

    /**
     * Back closes the full-screen image view while it is showing and reports the key as used;
     * otherwise false leaves the key to normal handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hasHandled = false;
        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK && imageView != null)
                && imageView.getVisibility() != View.GONE) {
            imageView.setVisibility(View.GONE);
            hasHandled = true;
        }
        return hasHandled;
    }

    @Override
    public void onImageClick(ImageArg imageArg) {
        // Taps that come too fast after the previous one are dropped.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        imageView.setImageURL(imageArg);
    }

    @Override
    public void openCenterDetail(Bundle args) {
        // Opens the center detail page with a slide, while GuWen detail below uses a fade.
        openPage(CollectCenterDetailMainFragment.class.getSimpleName(), args, CoreAnim.slide);
    }

    @Override
    public void openGuWenDetail(Bundle args) {
        openPage(GuWenDetailFragment.class.getSimpleName(), args, CoreAnim.fade, true);
    }

    @Override
    public void backListener(View view) {
        finishPage();
    }

    @Override
    public void menuListener(View view) {
        showOptionsDialog(view);
    }

    @Override
    public void menu2Listener(View view) {

    }

    /**
     * The dialog is built once and reused; its two entries read "change subject" and "delete", in
     * that order.
     */
    public void showOptionsDialog(View view) {
        if (optionsDialog == null) {
            optionsDialog = new CommListDialog(this.getActivity());
            optionsDialog.setDataList(new String[]{"修改科目", "删除"});
            optionsDialog.setOnListDialogItemClickListener(new OptionsItemClickListener(this));
        }
        optionsDialog.show();
    }

    /**
     * Posts a fav_10008 request; the listener carries newSubject so onSubjectChanged can apply it
     * once the server confirms.
     */
    private void updateSubject(String favId, String subject) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("favId", favId);
        params.put("subject", subject);
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("fav_10008"),
                params, BBObject.class, new SubjectUpdateListener(this, subject));
        RequestManager.getInstance(getAppContext()).addRequest(request);
    }

    /**
     * A null reply is ignored and a failed one shows the server's message. On success the captured
     * item gets the new subject and its cache entry is replaced by removing and saving it again.
     */
    void onSubjectChanged(BBObject info, String newSubject) {
        if (info != null) {
            if (info.isSuccess()) {
                FeedCollect changed = subjectCollect;
                changed.setSubject(newSubject);
                CacheManager.getInstance().removeCollect(changed.getFavId());
                CacheManager.getInstance().saveCollect(changed);
                if (!isPageDestroyed()) {
                    // A non-zero selectedSubject means the list is filtered by subject, so the
                    // item no longer fits there: the page closes if it was the only item,
                    // otherwise it is removed from the pager.
                    if (CollectListFragment.selectedSubject != 0) {
                        if (collectList.size() == 1) {
                            finishPage();
                        } else {
                            int changedIndex = collectList.indexOf(changed);
                            if (changedIndex >= 0) {
                                collectList.remove(changedIndex);
                            }
                            // When the removed item was the last one, currentIndex is now past the
                            // end and currentCollect keeps its old value.
                            if (currentIndex < collectList.size()) {
                                currentCollect = collectList.get(currentIndex);
                                updateLiveButton();
                            }
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                    // Reload_from_Db false goes with the broadcast; the toast reads "subject
                    // changed".
                    Intent intent = new Intent("com.obbelix.bangbang.broadcast.feed_collect_changed");
                    intent.putExtra("Reload_from_Db", false);
                    sendBroadcast(intent);
                    ToastUtils.show(getAppContext(), "科目修改成功");
                }
            } else {
                ToastUtils.show(getAppContext(), info.getMsg());
            }
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only an OK result for request 1001 with data counts; the chosen subject arrives as
        // "dataIndex" (0 if absent) and is sent as its decimal string.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001 && data != null) {
            String subject = String.valueOf(data.getIntExtra("dataIndex", 0));
            subjectCollect = currentCollect;
            updateSubject(currentCollect.getFavId(), subject);
        }
    }

    /**
     * Removes the current item from the cache, its month group and the flat list, then moves
     * currentCollect to the item now at the same position and closes the page once nothing is
     * left.
     */
    final void deleteCollect() {
        CacheManager.getInstance().removeCollect(currentCollect.getFavId());
        // monthIndex may be stale after swipes, so the item's month is looked up again before
        // removing it.
        locateMonth(currentCollect);
        currentMonth.getCollectList().remove(currentCollect);
        // A month left with no items is dropped from monthList as well.
        if (currentMonth.getCollectList().size() == 0 && monthList.size() > monthIndex) {
            monthList.remove(monthIndex);
        }
        Intent intent = new Intent("com.obbelix.bangbang.broadcast.feed_collect_changed");
        intent.putExtra("Reload_from_Db", false);
        sendBroadcast(intent);
        // Removal by pager position keeps the flat list and the pager in step.
        collectList.remove(currentIndex);
        if (currentIndex < collectList.size()) {
            currentCollect = collectList.get(currentIndex);
            updateLiveButton();
        }
        pagerAdapter.notifyDataSetChanged();
        if (collectList.size() == 0) {
            finishPage();
        }
    }

    /**
     * Bundle key for the saved map: the class's simple name.
     */
    private String getStateKey() {
        return CollectDetailFragment.class.getSimpleName();
    }

}
