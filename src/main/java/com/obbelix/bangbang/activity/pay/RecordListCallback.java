/*
 * Paging follows the activity's pageIndex. It starts at 1, this callback advances it after each
 * page it applies, and a failure leaves it unchanged so the same page can be asked for again. Each
 * reply rebuilds the adapter's data from the whole accumulated list.
 */
package com.obbelix.bangbang.activity.pay;

import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.PurchaseRecordListBean;
import com.obbelix.bangbang.model.PurchaseRecordListItemBean;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.util.ToastUtil;

import java.util.List;

/**
 * Hears one page of purchase records for PurchaseRecordActivity: the first page replaces the
 * records, later pages add to them; a page shorter than the 12 asked for is the last.
 */
class RecordListCallback extends ApiRequest.Listener<PurchaseRecordListBean> {

    private final PurchaseRecordActivity activity;

    RecordListCallback(PurchaseRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(PurchaseRecordListBean bean) {
        // The list leaves its loading state first, on success and on failure alike.
        activity.recordList.finishLoading();
        if (bean == null || !bean.isSuccess()) {
            // A null or refused reply takes the same path as a network error.
            onErrorResponse((Exception) null);
            return;
        }
        if (activity.pageIndex == 1) {
            activity.purchaseRecords.clear();
        }
        List<PurchaseRecordListItemBean> page = bean.getList();
        if (page != null) {
            activity.purchaseRecords.addAll(page);
        }
        // The adapter is attached only once, on the first page that arrives.
        if (activity.recordList.getExpandableListAdapter() == null) {
            activity.recordList.setAdapter(activity.adapter);
        }
        activity.adapter.setData(activity.purchaseRecords);
        // Month groups stay open: their header taps are consumed.
        for (int i = 0; i < activity.adapter.getGroupCount(); i++) {
            activity.recordList.expandGroup(i);
        }
        // For example, 12 records mean more may follow, while 7 records or a null list mark the
        // list as fully loaded.
        if (page == null || page.size() < 12) {
            activity.recordList.setAllLoaded();
        }
        // The index advances even on the last page; the list is already marked fully loaded by
        // then.
        activity.pageIndex++;
        if (activity.purchaseRecords.isEmpty()) {
            activity.loadingView.showBackgroundText(R.mipmap.comm_respage_img_empty, "暂无购买记录");
        } else {
            activity.emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorResponse(Exception error) {
        activity.recordList.finishLoading();
        // A failed first page has nothing to show, so the whole page shows the no-network view.
        // Later pages keep the records already shown and only show a toast.
        if (activity.pageIndex == 1) {
            activity.loadingView.showNoNetwork();
        } else {
            ToastUtil.showToast(activity.getApplicationContext(), R.string.convert_centre_no_network_toast);
        }
    }
}
