package com.obbelix.bangbang.activity.setting;

import com.obbelix.bangbang.views.BeatLoadingView;

/**
 * A tap on the failed loading view of ConvertDetailActivity asks for the records again.
 */
class DetailReloadListener implements BeatLoadingView.OnReloadListener {

    private final ConvertDetailActivity activity;

    DetailReloadListener(ConvertDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReload() {
        activity.loadRecords();
    }
}
