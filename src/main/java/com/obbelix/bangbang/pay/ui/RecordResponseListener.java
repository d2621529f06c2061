/*
 * Applies each page of PayRecordFragment's purchase records to the fragment's shared state: the
 * records list, pageIndex, the expandable list with its adapter, and the loading view. Success and
 * failure both end up here. pageIndex moves on only after a good page, so a failed page leaves the
 * index where it was.
 */
package com.obbelix.bangbang.pay.ui;

import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.pay.model.PayPurchaseRecordListBean;
import com.obbelix.bangbang.pay.model.PayPurchaseRecordListItemBean;

import java.util.List;

/**
 * Hears one page of records for PayRecordFragment: the first page replaces the records, later
 * pages add to them; a page shorter than the 12 asked for is the last.
 */
class RecordResponseListener extends ApiRequest.Listener<PayPurchaseRecordListBean> {

    private final PayRecordFragment fragment;

    RecordResponseListener(PayRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(PayPurchaseRecordListBean bean) {
        // The fragment may be detached by the time the answer arrives, and touching its views or
        // calling getString would then fail.
        if (fragment.getActivity() == null) {
            return;
        }
        if (bean == null || !bean.isSuccess()) {
            // A missing or unsuccessful body takes the failure path. The list then shows a load
            // failure, and on the first page the error screen appears as well.
            onErrorResponse((Exception) null);
            return;
        }
        if (fragment.pageIndex == 1) {
            fragment.records.clear();
        }
        List<PayPurchaseRecordListItemBean> page = bean.getList();
        if (page != null) {
            fragment.records.addAll(page);
        }
        if (fragment.listView.getExpandableListAdapter() == null) {
            fragment.listView.setAdapter(fragment.adapter);
        }
        fragment.adapter.setRecords(fragment.records);
        // Month groups stay open: their header taps are consumed.
        for (int i = 0; i < fragment.adapter.getGroupCount(); i++) {
            fragment.listView.expandGroup(i);
        }
        // Example: a full page of 12 keeps more loading open, while 11, 0 or no list at all ends
        // it.
        if (page == null || page.size() < 12) {
            fragment.listView.onAllLoaded();
        } else {
            fragment.listView.onLoadMoreComplete();
        }
        fragment.pageIndex++;
        if (fragment.records.isEmpty()) {
            fragment.loadingView.setZeroStaticBackground(R.mipmap.comm_respage_img_empty, "暂无消费明细");
        } else {
            fragment.loadingView.endLoading(true);
            fragment.noRecordLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorResponse(Exception error) {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.listView.onLoadFail();
        // Only a failed first page replaces the screen; a failure on a later page keeps the
        // records already shown.
        if (fragment.pageIndex == 1) {
            fragment.loadingView.setZeroStaticBackground(R.mipmap.comm_location_fail,
                    fragment.getString(R.string.comm_active_no_network));
        }
    }
}
