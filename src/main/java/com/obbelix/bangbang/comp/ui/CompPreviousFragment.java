/*
 * Lists earlier articles page by page with pull-up loading, starting from the next_no token handed
 * in by the home page. Each response page is passed to bindPage, which appends an optional title
 * string and the page's cards to one shared list of mixed objects shown by PreviousAdapter. The
 * token is sent as date_no on each request and replaced from every response. A token of "0" marks
 * the end: on entry it shows the empty view without a request, and after a page it disables
 * pulling and adds a footer once.
 */
package com.obbelix.bangbang.comp.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.comp.adapter.PreviousAdapter;
import com.obbelix.bangbang.comp.model.CompositionCardBean;
import com.obbelix.bangbang.comp.model.CompositionCardMainBean;
import com.obbelix.bangbang.comp.model.CompositionPreviewBean;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.config.UrlConfig;
import com.obbelix.comm.ClickUtils;
import com.obbelix.comm.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CompPreviousFragment extends CompBaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, PreviousAdapter.OnPreviousCardListener {

    /**
     * Created in onActivityCreated and used only for the delayed first load, which onDestroyView
     * cancels.
     */
    private android.os.Handler handler;
    PullToRefreshListView listView;
    private PreviousAdapter adapter;
    /**
     * Holds title strings and card beans together; the adapter keeps this same list, so appending
     * and then notifying is enough to refresh it.
     */
    ArrayList<Object> items;
    /**
     * Paging token sent as date_no; "0" means there is nothing more to load.
     */
    private String nextNo;
    private View footView;
    private View emptyView;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comp_previous, null);
        initTitleBar();
        emptyView = (LinearLayout) rootView.findViewById(R.id.comp_ll_fail);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.comp_lv_previous);
        titleBar.setMenuText("我要投稿");
        titleBar.setMenuTextColor(getResources().getColor(R.color.button_text_normal_3));
        titleBar.setTitleBarText("往期文章");
        // The labels are set only on the end loading layout, the one shown when pulling up, which
        // is the only direction that loads.
        ILoadingLayout proxy = listView.getLoadingLayoutProxy(false, true);
        proxy.setPullLabel("哼～再拉就刷给你看");
        proxy.setRefreshingLabel("(*￣з￣)再等等，人家马上出来～");
        proxy.setReleaseLabel("够了啦，松开人家嘛>_<");
        listView.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler = new android.os.Handler();
        nextNo = getArguments().getString("next_no");
        // A missing or empty token is treated as "0", which shows the empty view instead of
        // loading.
        if (StringUtils.isEmpty(nextNo)) {
            nextNo = "0";
        }
        if ("0".equals(nextNo)) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            // The first page is requested 300 ms later through the handler, so onDestroyView can
            // still cancel it.
            handler.postDelayed(new PreviousLoadTask(this), 300);
        }

    }

    @SuppressLint("InflateParams")
    void bindPage(CompositionCardMainBean data) {
        if (items == null) {
            items = new ArrayList<Object>();
        }
        // The token is replaced before the end check below, so the end state depends on this
        // page's value.
        nextNo = data.getNextNo();
        if (!TextUtils.isEmpty(data.getTitle())) {
            items.add(data.getTitle());
        }
        items.addAll(data.getList());
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            if (adapter == null) {
                adapter = new PreviousAdapter(getHostContext(), items, this);
                listView.setAdapter(adapter);
            } else {
                // The adapter already holds the items list, so a notify shows the entries just
                // appended.
                adapter.notifyDataSetChanged();
            }

            if ("0".equals(nextNo)) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                // The footer is inflated and added only once, even if several pages report the
                // end.
                if (footView == null) {
                    footView = LayoutInflater.from(getHostContext()).inflate(R.layout.comp_previous_foot, null);
                    ((ListView) listView.getRefreshableView()).addFooterView(footView);
                    footView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void openCard(CompositionCardBean item, boolean isTitle) {
        if (item != null && !ClickUtils.isFastDoubleClick()) {
            Bundle para = new Bundle();
            para.putString("articalId", item.getId());
            para.putString("articalTitle", item.getTitle());
            para.putString("articalSummary", item.getSummary());
            para.putInt("artical_source_from", 3);
            openPage(CompDetailFragment.class.getSimpleName(), para,
                    CoreAnim.slide);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadPreviousList();
    }

    /**
     * Requests the page after the current token; bindPage replaces the token from each response.
     */
    final void loadPreviousList() {
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("date_no", nextNo);
        ApiRequest request = new ApiRequest(UrlConfig.getUrl("comp_10015"), para,
                CompositionPreviewBean.class, new PreviousResponseListener(this));
        RequestManager.getInstance(getHostContext()).add(request);
    }

    @Override
    protected void onThumbUploaded(String tag) {
        // 不需要实现
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Public with a View parameter, so it can serve as a click handler; it opens the contribute
     * page and records the click.
     */
    public void onContributeClick(View view) {
        EventTracker.track(new UserEvent("article_previous_contribute_click"));
        Bundle para = new Bundle();
        openPage(CompContriFragment.class.getSimpleName(), para, CoreAnim.slide);
    }
}
