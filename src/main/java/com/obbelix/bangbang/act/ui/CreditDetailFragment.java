/*
 * Shows a paged list of point records from "pay_10009", ten per page, in an expandable list whose
 * groups are kept expanded and cannot be collapsed. pageIndex is the next page to request. The
 * first load, a reload from the loading view and every load-more all go through hideSoftInput with
 * it, and bindRecords advances it only after a non-empty page. Page 1 replaces the records and
 * shows either the list or an empty state; later pages append, and a short or empty page marks the
 * list fully loaded.
 */
package com.obbelix.bangbang.act.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.act.model.JifenData;
import com.obbelix.bangbang.act.model.JifenItem;
import com.obbelix.bangbang.act.model.JifenItemByMonth;
import com.obbelix.bangbang.act.points.JifenExpandableAdapter;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.views.CommBeatLoadingView;
import com.obbelix.bangbang.comm.views.CommLoadMoreExpandableListView;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * @ClassName: CreditDetailFragment
 * @Description: 积分明细
 */
public class CreditDetailFragment extends BaseTitleBarFragment implements
        CommLoadMoreExpandableListView.OnLoadMoreListener {
    /**
     * 分页默认页码
     */
    private int pageIndex = 1;
    /**
     * Filled in onCreateView; the response handlers assume it is set.
     */
    private CommLoadMoreExpandableListView recordList;
    private View emptyView;
    /**
     * All records fetched so far, across pages; handed to the adapter on every bind.
     */
    private List<JifenItem> records = new ArrayList<>();
    private JifenExpandableAdapter adapter;
    /**
     * Only the adapter's starting list; bindRecords later replaces it with records through
     * setItems.
     */
    private List<JifenItemByMonth> monthlyRecords = new ArrayList<JifenItemByMonth>();
    private CommBeatLoadingView loadingView;

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests the first page as soon as the fragment is ready.
        hideSoftInput();
    }

    /**
     * Builds the request from the current pageIndex, so the same method serves first load, reload
     * and load-more.
     */
    private void hideSoftInput() {
        if (loadingView != null) {
            loadingView.startLoading();
        }
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(pageIndex));
        // The page size of 10 matches the short-page check in bindRecords.
        params.put("limit", String.valueOf(10));
        ObbelixRequest<JifenData> request = new ObbelixRequest<JifenData>(ClientConfig.getFullUrl("pay_10009"), params, new ObbelixResponse<JifenData>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(JifenData jifenData) {
                handleJifenData(jifenData);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onExcepetion(String errorMsg) {
                if (isPageDestroyed()) {
                    return;
                }
                // A failure leaves pageIndex unchanged, so the next attempt asks for the same
                // page; on later pages the load-more footer is released, and on page 1 the reload
                // view is shown.
                if (pageIndex > 1) {
                    recordList.onLoadMoreComplete();
                } else if (loadingView != null) {
                    loadingView.showReloadView();
                }
                APPUtil.showToast(errorMsg);
            }

            private void handleJifenData(JifenData response) {
                if (isPageDestroyed() || response == null) {
                    return;
                }
                if (response.isSuccess()) {
                    bindRecords(response);
                } else {
                    APPUtil.showToast(response.getMsg());
                }
            }
        });
        ObbelixWebLoader.startHttpLoader(request);

    }

    private void bindRecords(JifenData response) {
        // pageIndex is 1 only before any page has bound, so this branch handles the first load and
        // reloads after a first-page failure.
        if (pageIndex == 1) {
            // Clears any all-loaded mark so load-more can run again after a fresh first page.
            recordList.setIsAllLoaded(false);
            if (response == null || response.list == null || response.list.size() <= 0) {
                records.clear();
                emptyView.setVisibility(View.VISIBLE);
                // Empty first page: the empty layout and a "no points" state replace the list.
                loadingView.setZeroStaticBackgroundClickAble(R.mipmap.comm_location_fail, "暂无积分");
                recordList.setVisibility(View.GONE);
            } else {
                records.clear();
                records.addAll(response.list);
                recordList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                if (loadingView != null) {
                    loadingView.endLoading(true);
                }
                adapter.setItems(records);
                // The first bind attaches the adapter and expands every group; later binds only
                // refresh it.
                if (recordList.getAdapter() == null) {
                    recordList.setAdapter(adapter);
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        recordList.expandGroup(i);
                    }
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Returns to the top, since the first page has just been replaced.
                recordList.setSelection(0);
                // Example: after page 1 binds, pageIndex is 2 and the next onLoadMore asks for
                // page 2.
                pageIndex++;
            }

        } else {
            if (response == null || response.list == null || response.list.size() <= 0) {
                // An empty later page ends paging without advancing pageIndex.
                recordList.onAllLoaded();
            } else {
                records.addAll(response.list);
                recordList.setIsAllLoaded(false);
                recordList.onLoadMoreComplete();
                adapter.setItems(records);
                pageIndex++;
                // Expands again so groups added by this page also show expanded.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    recordList.expandGroup(i);
                }
                // Example: a page with 7 records is shorter than the limit, so no further page is
                // requested.
                if (response.list.size() < 10) {
                    recordList.onAllLoaded();
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title bar is set up on rootView, so the layout must be inflated before initTitleBar
        // runs.
        rootView = inflater.inflate(R.layout.act_convert_detail_fragment, null);
        initTitleBar();
        recordList = (CommLoadMoreExpandableListView) rootView.findViewById(R.id.act_purchase_record_list);
        recordList.setOnLoadMoreListener(this);
        emptyView = rootView.findViewById(R.id.act_callta_no_record_layout);
        loadingView = (CommBeatLoadingView) rootView.findViewById(R.id.act_pass_loading);
        // Reload retries with the current pageIndex.
        loadingView.setOnReloadListener(new CommBeatLoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                hideSoftInput();
            }
        });
        recordList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Consuming every group click keeps groups from collapsing.
                return true;
            }
        });
        // Created here, but attached to the list only on the first non-empty bind.
        adapter = new JifenExpandableAdapter(getApplicationContext(), monthlyRecords);
        return rootView;
    }

    @Override
    public void onLoadMore() {
        // Asks for pageIndex, which is already the next page after the last successful bind.
        hideSoftInput();
    }

}
