package com.obbelix.bangbang.activity.exercise.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A blank tapped in the reviewed cloze article (obbelix://cloze?index=N, 1-based): the pager moves
 * to that blank.
 */
class ObbelixReceiver extends BroadcastReceiver {
    private final ClozeAnalyzeFragment fragment;

    ObbelixReceiver(ClozeAnalyzeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        String index = data == null ? null : data.getQueryParameter("index");
        if (index == null || fragment.viewPager == null) {
            return;
        }
        try {
            fragment.goToPage(Integer.parseInt(index) - 1);
        } catch (NumberFormatException e) {
            // not a blank number: ignored
        }
    }
}
