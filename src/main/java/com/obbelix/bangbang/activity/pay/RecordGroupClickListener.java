package com.obbelix.bangbang.activity.pay;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * The month headers of PurchaseRecordActivity stay open: a tap on one is consumed.
 */
class RecordGroupClickListener implements ExpandableListView.OnGroupClickListener {

    RecordGroupClickListener(PurchaseRecordActivity activity) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}
