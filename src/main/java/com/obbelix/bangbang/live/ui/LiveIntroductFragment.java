/*
 * Shows an introduction web page whose URL comes from the LiveConfigBean passed in the arguments,
 * and closes at once if the bean or its URL is missing. IntroWebViewClient handles links with the
 * live scheme prefix by checking the config flags in order: live not open, banned, hint. Only when
 * none applies does it return RESULT_OK to the caller and close the page.
 */
package com.obbelix.bangbang.live.ui;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseWebFragment;
import com.obbelix.bangbang.comm.model.LiveConfigBean;
import com.obbelix.bangbang.event.EventTracker;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.live.LiveLog;

import java.lang.ref.SoftReference;

/**
 * 直播介绍Fragment
 *
 */
public class LiveIntroductFragment extends BaseWebFragment {
    /**
     * Set once in initView; the web client reads its flags when a live link is tapped.
     */
    private LiveConfigBean liveConfig;

    /**
     * Deliberately left empty: on this page the config is checked only when the live link is
     * tapped.
     */
    @Override
    protected void checkLiveResult(LiveConfigBean config) {
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        setBarTitle(getString(R.string.live_introduction));
        titleBar.setMenuVisible(View.GONE);
        titleBar.setMenu2Visible(View.GONE);

        liveConfig = (LiveConfigBean) getArguments().getSerializable("live_config");
        // A missing config bean closes the page before any URL is loaded.
        if (liveConfig == null) {
            LiveLog.e("LiveIntroduceActivity liveConfigBean is null");
            this.popPage();
        } else {
            url = liveConfig.getFirstOrderUrl();
            if (url == null) {
                LiveLog.e("LiveIntroduceActivity url is url");
                this.popPage();
            } else {
                LiveLog.e("LiveIntroduceActivity url:" + url);
                loadUrl(url);
            }
        }

    }

    @Override
    protected String getPageCode() {
        return "live_intro_pv";
    }

    @Override
    protected WebViewClient getWebViewClient() {
        // The client reaches the fragment through a SoftReference and does nothing if it has been
        // cleared.
        return new IntroWebViewClient(new SoftReference<BaseWebFragment>(this));
    }

    public class IntroWebViewClient extends BaseWebFragment.BaseWebViewClient {
        IntroWebViewClient(SoftReference<BaseWebFragment> reference) {
            super(reference);
        }

        /**
         * Returns true for every URL, so the web view never follows a link by itself; only links
         * with the live prefix trigger any action.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("obbelix://live")) {
                BaseWebFragment fragment = getBaseWebFragment().get();
                if (fragment != null) {
                    LiveIntroductFragment activity = (LiveIntroductFragment) fragment;
                    if (!activity.liveConfig.isOpenLive()) {
                        EventTracker.track(new UserEvent("live_not_open_pv"));
                        activity.showLiveLimit();
                    } else if (activity.liveConfig.isBanned()) {
                        // Banned and hint both show the config message; the second argument
                        // distinguishes them, true for banned and false for hint.
                        activity.showLiveMessageBox(activity.liveConfig.getMsg(), true);
                    } else if (activity.liveConfig.isHint()) {
                        activity.showLiveMessageBox(activity.liveConfig.getMsg(), false);
                    } else {
                        EventTracker.track(new UserEvent("live_intro_start"));
                        // RESULT_OK tells the opening page that the user chose to start live.
                        activity.setFragmentResult(Activity.RESULT_OK, null);
                        activity.popPage();
                    }
                }
            }
            return true;
        }
    }
}
