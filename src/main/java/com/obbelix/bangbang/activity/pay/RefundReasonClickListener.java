package com.obbelix.bangbang.activity.pay;

import android.view.View;
import android.widget.AdapterView;

/**
 * Checks and unchecks the refund reasons of ClassRefundActivity; several may be checked. The last
 * reason is "other": while it is checked the text field for the remark shows.
 */
class RefundReasonClickListener implements AdapterView.OnItemClickListener {

    private final ClassRefundActivity activity;

    RefundReasonClickListener(ClassRefundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row comes after the reasons and is not one.
        if (position >= activity.reasons.size()) {
            return;
        }
        boolean checked = !activity.reasons.get(position).haschecked;
        activity.reasons.get(position).haschecked = checked;
        if (position == activity.reasons.size() - 1) {
            activity.editLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
            activity.lineTopFooter.setVisibility(checked ? View.GONE : View.VISIBLE);
        }
        activity.reasonAdapter.notifyDataSetChanged();
    }
}
