/*
 * Shows the composition home page: a list whose header holds four category entries, a rotating
 * news line and a search box, under a title bar that fades in as the list scrolls. Content reaches
 * the screen through bindComposition, which tags the header entries with matching items, stores
 * the paging token, fills the card adapter and starts the news ticker. readCachedComposition and
 * cacheComposition read and write the same JSON preference entry. One Handler carries both the
 * delayed start task and the ticker, and it is cleared before each new ticker and when the view is
 * destroyed. Detail pages opened for result with request code 2 cause a fresh request when they
 * return.
 */
package com.obbelix.bangbang.comp.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.bangbang.comm.ui.CommWebFragment;
import com.obbelix.bangbang.comp.adapter.CompositionAdapter;
import com.obbelix.bangbang.comp.model.CompositionBean;
import com.obbelix.bangbang.comp.model.CompositionCardBean;
import com.obbelix.bangbang.comp.model.CompositionItemBean;
import com.obbelix.bangbang.comp.model.CompositionNewsBean;
import com.obbelix.bangbang.common.PreferenceUtils;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.share.model.ShareModel;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JsonUtils;

import java.util.HashMap;
import java.util.List;

public class CompMainFragment extends BaseFragment implements View.OnClickListener, CompositionAdapter.OnCardClickListener {

    private TextView titleText;
    private ImageView clipsButton;
    private TextSwitcher commendSwitcher;
    private ListView listView;
    /**
     * Header child views are looked up from headerView, not rootView, because they live in the
     * list header; titleSpan and titleLine are the title bar parts recoloured by the scroll
     * listener.
     */
    private View headerView, skillView, materialView, excellentView, englishView, commendView, titleSpan, titleLine;
    private ImageView backButton;
    private CompositionAdapter adapter;
    /**
     * Paging token for earlier articles: it starts as "0", is replaced by bindComposition and is
     * handed to the earlier-articles page by openPrevious, which does nothing while it is null.
     */
    private String nextNo = "0";
    /**
     * Position of the next news item to show; it is shared with NewsTicker and reset to 0 by
     * showNewsTicker.
     */
    private int newsIndex = 0;
    /**
     * Single handler for the delayed start task and the repeating news ticker, so
     * removeCallbacksAndMessages(null) stops both at once.
     */
    private Handler handler = new Handler();

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comp_main_fragment, null);
        titleLine = rootView.findViewById(R.id.comp_titlebar_buttom_line);
        titleSpan = rootView.findViewById(R.id.comp_title_span);
        titleText = (TextView) rootView.findViewById(R.id.comp_title);
        backButton = (ImageView) rootView.findViewById(R.id.comp_white_back);
        clipsButton = (ImageView) rootView.findViewById(R.id.comp_main_clips_button_icon);
        clipsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.comp_lv_composition);
        listView.setOnScrollListener(new ToolbarScrollListener());
        headerView = LayoutInflater.from(getHostContext()).inflate(R.layout.comp_main_view_header, null);
        // The header is added here, before bindCards ever sets an adapter, which ListView requires
        // on older platform versions.
        listView.addHeaderView(headerView);
        commendSwitcher = (TextSwitcher) headerView.findViewById(R.id.comp_ts_commend);
        headerView.findViewById(R.id.comp_main_search).setOnClickListener(this);
        englishView = headerView.findViewById(R.id.comp_ll_english);
        excellentView = headerView.findViewById(R.id.comp_ll_excellent);
        materialView = headerView.findViewById(R.id.comp_ll_material);
        skillView = headerView.findViewById(R.id.comp_ll_skill);
        commendView = headerView.findViewById(R.id.comp_ll_commend);
        englishView.setOnClickListener(this);
        excellentView.setOnClickListener(this);
        materialView.setOnClickListener(this);
        skillView.setOnClickListener(this);
        commendView.setOnClickListener(this);
        // The factory must be installed before NewsTicker first calls setText, because the
        // switcher builds the child views it swaps from this factory.
        commendSwitcher.setFactory(new TextSwitcherFactory(this));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The task built with this fragment is run 300 ms later through the shared handler, so
        // onDestroyView can still cancel it.
        handler.postDelayed(new CacheLoadTask(this), 300);
    }

    private class ToolbarScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            float top;
            if (headerView == null) {
                top = 0;
            } else {
                // Distance the header has scrolled above the list's top padding; with paddingTop 0
                // and a header top of -40, top is 40.
                top = absListView.getPaddingTop() - headerView.getTop();
            }
            float height = titleSpan.getMeasuredHeight();
            // Opacity grows with scroll and is capped at the title span height: with height 100,
            // top 40 gives alpha 102, and any top of 100 or more gives 255.
            int alpha = (int) (((top > height) ? height : top) / height * 255);
            titleSpan.setBackgroundColor(Color.argb(alpha, 249, 249, 249));
            titleLine.setBackgroundColor(Color.argb(alpha, 204, 204, 204));
            // Past half the title span height the bar switches to dark text and blue or dark
            // icons, which stay readable on the now mostly opaque light background; below that it
            // keeps the white set.
            if (top > height / 2) {
                titleText.setTextColor(getResources().getColor(R.color.te_text_nav));
                backButton.setImageResource(R.drawable.comm_titilebar_back_bg);
                clipsButton.setImageResource(R.drawable.comp_collected_blue);
            } else {
                titleText.setTextColor(getResources().getColor(R.color.white));
                backButton.setImageResource(R.drawable.comm_back_bg);
                clipsButton.setImageResource(R.drawable.comp_collected_white);
            }
        }
    }

    // Leaves the page when nothing is cached to show
    final void exitIfNoCache() {
        // Reads the same preference file and key that cacheComposition writes; a missing or empty
        // value counts as no cache.
        String compJson = PreferenceUtils.getString("common_prefs", "composition_main", null);
        if (StringUtils.isEmpty(compJson))
            goBack();
    }

    /**
     * Returns null when there is no cached entry or when parsing fails; a parse error is only
     * printed, so callers must handle null.
     */
    final CompositionBean readCachedComposition() {
        CompositionBean cache = null;
        String compJson = PreferenceUtils.getString("common_prefs", "composition_main", null);
        if (!StringUtils.isEmpty(compJson))
            try {
                cache = JsonUtils.fromJson(compJson, CompositionBean.class);
            } catch (JSONFormatExcetion e) {
                e.printStackTrace();
            }
        return cache;
    }

    /**
     * Package-private entry point for a fetched or cached bean; a null bean is ignored and the
     * previous bindings stay on screen.
     */
    void bindComposition(CompositionBean bean) {
        if (bean != null) {
            // Each header entry keeps the recommend item with a fixed id as its view tag: "1" for
            // skill, "10" for material, "2" for excellent and "6" for English. When an id is
            // missing the tag becomes null and onClick then opens nothing for that entry.
            skillView.setTag(findItem(bean.getRecommendList(), "1"));
            materialView.setTag(findItem(bean.getRecommendList(), "10"));
            excellentView.setTag(findItem(bean.getRecommendList(), "2"));
            englishView.setTag(findItem(bean.getRecommendList(), "6"));
            // Stored for openPrevious; it comes from the composition list, not from the recommend
            // list.
            nextNo = bean.getCompositionList().getNextNo();
            bindCards(bean.getCompositionList().getList());
            showNewsTicker(bean.getNewsList());
        }
    }

    /**
     * Linear search that returns the first item whose id equals the given id, skipping null items;
     * a null list or null id gives null.
     */
    private CompositionItemBean findItem(List<CompositionItemBean> beanList, String id) {
        if (beanList != null) {
            for (CompositionItemBean item : beanList) {
                if (item != null && id != null) {
                    if (id.equals(item.getId())) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Shows one news line per run and then reposts itself every 3 seconds while the list has more
     * than one entry, tagging commendView with the item on screen so a click opens that item.
     */
    private class NewsTicker implements Runnable {

        private List<CompositionNewsBean> newsList;

        public NewsTicker(List<CompositionNewsBean> list) {
            this.newsList = list;
        }

        @Override
        public void run() {
            if (newsList != null && !newsList.isEmpty()) {
                // Wraps back to the start: with 3 items, runs show indexes 0, 1 and 2 and leave
                // newsIndex at 3, so the fourth run resets it to 0 before reading.
                newsIndex = (newsIndex >= newsList.size()) ? 0 : newsIndex;
                CompositionNewsBean item = newsList.get(newsIndex);
                commendView.setTag(item);
                newsIndex = (newsIndex < newsList.size()) ? (newsIndex + 1) : 0;
                if (item != null) {
                    commendSwitcher.setText(item.getNews());
                } else {
                    // A null entry clears the line, and the tag is still set to null so a click on
                    // it does nothing.
                    commendSwitcher.setText("");
                }
                // A single item is shown once and not rescheduled.
                if (newsList.size() > 1)
                    handler.postDelayed(this, 3000);
            }

        }
    }

    /**
     * Restarts the ticker from the first item and hides the news row when the list is null or
     * empty.
     */
    private void showNewsTicker(List<CompositionNewsBean> list) {
        newsIndex = 0;
        // Clears every pending callback on the shared handler, so an earlier ticker stops before
        // the new one starts and two tickers never run together.
        handler.removeCallbacksAndMessages(null);
        if (list != null && list.size() != 0) {
            commendView.setVisibility(View.VISIBLE);
            handler.post(new NewsTicker(list));
        } else {
            commendView.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is created once with this fragment as its card listener; later binds only
     * replace its data.
     */
    private void bindCards(List<CompositionCardBean> list) {
        if (adapter == null) {
            adapter = new CompositionAdapter(getHostContext(), this);
            listView.setAdapter(adapter);
        }
        adapter.setData(list);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent intent) {
        super.onFragmentResult(requestCode, resultCode, intent);
        // Request code 2 is the one used by openArticle and openCard; the reload runs only when
        // the detail page returned an intent.
        if (requestCode == 2) {
            if (intent != null) {
                // 从详情页返回，重新加载推荐
                loadRecommend(false);
            }
        }
    }

    /**
     * Sends an empty parameter map; the flag is only passed on to the response listener together
     * with this fragment.
     */
    void loadRecommend(boolean front) {
        HashMap<String, String> para = new HashMap<>();
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("comp_10014"), para, CompositionBean.class, new CompositionResponseListener(this, front));
        RequestManager.getInstance(getHostContext()).add(request);
    }

    private void handleNewsClick(CompositionNewsBean bean) {
        if (bean != null) {
            EventTracker.track(new UserEvent("article_recommend_click"));
            MobclickAgent.onEvent(getHostContext(), "article_recommend_click");
            // Only local compositions and web news are handled; other types are still counted by
            // both trackers but open nothing.
            switch (bean.getType()) {
                case CompositionNewsBean.TYPE_LOCAL_COMPOSITION:
                    openArticle(bean);
                    break;
                case CompositionNewsBean.TYPE_WEB:
                    openWebNews(bean);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the detail page for result with source 2 and request code 2, so returning with an
     * intent reloads the recommendations.
     */
    private void openArticle(CompositionNewsBean item) {
        Bundle para = new Bundle();
        para.putString("articalId", item.getArticleId());
        para.putString("articalTitle", item.getNews());
        para.putString("articalSummary", item.getSummary());
        para.putInt("artical_source_from", 2);
        openPageForResult(CompDetailFragment.class.getSimpleName(), para,
                CoreAnim.slide, 2);
    }

    private void openWebNews(CompositionNewsBean item) {
        Bundle para = new Bundle();
        para.putString("web_title", item.getNews());
        para.putString("web_url", item.getJumpurl());
        // The share payload is attached only when the item has a share URL; the page itself always
        // loads the jump URL.
        if (StringUtils.isNotEmpty(item.getUrl())) {
            ShareModel shareModel = new ShareModel();
            shareModel.setTitle(item.getTitle());
            shareModel.setImgUrl(item.getLogo());
            shareModel.setContent(item.getContent());
            shareModel.setShareUrl(item.getUrl());
            shareModel.setChannel(47);
            para.putParcelable("EXTRA_SHARE", shareModel);
        }

        openPage(CommWebFragment.class.getSimpleName(),
                para, CoreAnim.slide);
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped before any branch runs, so one tap opens at most one
        // page.
        if (!ClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.comp_white_back:
                    goBack();
                    break;
                case R.id.comp_main_search:
                    openSearch();
                    break;
                case R.id.comp_main_clips_button_icon:
                    openClips();
                    break;
                case R.id.comp_ll_skill:
                    MobclickAgent.onEvent(getHostContext(), "article_skill_click");
                    EventTracker.track(new UserEvent("article_skill_click"));
                    // Tags may be null when bindComposition found no item with that id; openList
                    // and openMaterial then do nothing.
                    openList((CompositionItemBean) skillView.getTag());
                    break;
                case R.id.comp_ll_material:
                    openMaterial((CompositionItemBean) materialView.getTag());
                    break;
                case R.id.comp_ll_excellent:
                    MobclickAgent.onEvent(getHostContext(), "article_excellent_click");
                    EventTracker.track(new UserEvent("article_excellent_click"));
                    openList((CompositionItemBean) excellentView.getTag());
                    break;
                case R.id.comp_ll_english:
                    MobclickAgent.onEvent(getHostContext(), "article_english_click");
                    EventTracker.track(new UserEvent("article_english_click"));
                    openList((CompositionItemBean) englishView.getTag());
                    break;
                case R.id.comp_ll_commend:
                    handleNewsClick((CompositionNewsBean) commendView.getTag());
                    break;
            }
        }
    }

    private void openSearch() {
        EventTracker.track(new UserEvent("article_searchbox_click"));
        Bundle para = new Bundle();
        openPage(CompSearchFragment.class.getSimpleName(), para, CoreAnim.slide);
    }

    private void openClips() {
        MobclickAgent.onEvent(getHostContext(), "article_library_click");
        EventTracker.track(new UserEvent("article_library_click"));
        Bundle para = new Bundle();
        openPage(CompClipsFragment.class.getSimpleName(), para, CoreAnim.slide);
    }

    private void openList(CompositionItemBean item) {
        if (item != null) {
            Bundle para = new Bundle();
            para.putParcelable("content", item);
            para.putInt("artical_source_from", 1);
            openPage(CompListFragment.class.getSimpleName(), para, CoreAnim.slide);
        }

    }

    @Override
    public void openPrevious() {
        // Passes the token from the last bind as next_no; the earlier-articles page shows its
        // empty view when the token is "0".
        if (nextNo != null) {
            EventTracker.track(new UserEvent("article_previous_click"));
            Bundle para = new Bundle();
            para.putString("next_no", nextNo);
            openPage(CompPreviousFragment.class.getSimpleName(), para, CoreAnim.slide);
        }
    }

    private void openMaterial(CompositionItemBean item) {
        if (item != null) {
            EventTracker.track(new UserEvent("article_material_click"));
            Bundle para = new Bundle();
            para.putParcelable("extra_bean", item);
            openPage(CompMaterialFragment.class.getSimpleName(), para, CoreAnim.slide);
        }

    }

    @Override
    public void openContribute() {
        EventTracker.track(new UserEvent("article_tocontribute_click"));
        Bundle para = new Bundle();
        openPage(CompContriFragment.class.getSimpleName(), para, CoreAnim.slide);
    }

    @Override
    public void openCard(CompositionCardBean item, boolean card) {
        // Filters fast double taps on its own, because card taps come through the adapter and not
        // through onClick.
        if (item != null && !ClickUtils.isFastDoubleClick()) {
            MobclickAgent.onEvent(getHostContext(), "article_main_item_click");
            UserEvent event = new UserEvent("article_main_item_click");
            event.addEventArgs("v1", item.getId());
            EventTracker.track(event);
            Bundle para = new Bundle();
            para.putString("articalId", item.getId());
            para.putString("articalTitle", item.getTitle());
            para.putString("articalSummary", item.getSummary());
            para.putInt("artical_source_from", 3);
            // Opened for result with request code 2, the same code onFragmentResult checks before
            // reloading.
            openPageForResult(CompDetailFragment.class.getSimpleName(), para,
                    CoreAnim.slide, 2);
        }
    }

    @Override
    protected String getPageCode() {
        // Fires the page-view analytics event on every call as well as returning the code.
        MobclickAgent.onEvent(getHostContext(), "article_pv");
        return "article_pv";
    }

    @Override
    public void onDestroyView() {
        // Stops the ticker and any pending start task before the views they update are released.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Serializes the bean and stores it under the key read by readCachedComposition; an empty
     * result is not written, and any exception is swallowed, which leaves the previous cache in
     * place.
     */
    void cacheComposition(CompositionBean data) {
        try {
            String compJson = JsonUtils.toJson(data);
            if (StringUtils.isNotEmpty(compJson)) {
                PreferenceUtils.putString("common_prefs", "composition_main", compJson);
            }
        } catch (Exception e) {
        }
    }
}
