/*
 * Starts a timer when the activity is created and, when it fires, routes to the guide, a login
 * page or the main page and then finishes the activity. During the wait it shows the cover image
 * kept in the image loader's disk cache under new_cover_image_key, while the cover data read from
 * preferences decides expiry, duration and link. A tap on a linked cover cancels the timer and
 * opens CoverAdFragment instead. The pending Runnable is also removed in onDestroy so no page
 * opens after the fragment is gone.
 */
package com.obbelix.bangbang.boot;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.model.CoverBean;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.home.ui.ObbelixMainFragment;
import com.obbelix.bangbang.login.ui.GuideFragment;
import com.obbelix.bangbang.login.ui.LoginPhoneFragment;
import com.obbelix.bangbang.login.ui.ReloginFragment;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.comm.AppInfoUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JSONToBeanHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.pluginbase.corepage.core.CoreAnim;

/**
 * The first page: shows the cover that StartupConfig saved (its image, for its time, opening its
 * link on a tap), then the guide on the first start, else the login page or the main tab bar.
 */
public class CoverFragment extends BaseFragment {
    // Seconds the cover stays when its data gives no time.
    private static final int DEFAULT_COVER_TIME = 2;

    /**
     * openNextPage is the only Runnable posted to this Handler, so removeCallbacks with it cancels
     * the pending route.
     */
    private final Handler handler = new Handler();
    private final Runnable openNextPage = new Runnable() {
        @Override
        public void run() {
            openNextPage();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.boot_cover_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current version code is saved on every start, before any routing.
        ObbelixSetting.saveAppVersionCode(AppInfoUtils.getCurrentVersionCode(getApplicationContext()));
        int time = DEFAULT_COVER_TIME;
        final CoverBean cover = loadCover();
        Bitmap image = ObbelixImageLoader.getInstance(getApplicationContext()).getDiskCache("new_cover_image_key");
        // Missing cover data is not expired; an expireTime of 0 or less never expires, and any
        // other value is compared with System.currentTimeMillis, so it is read as milliseconds.
        boolean expired = cover != null && cover.getExpireTime() > 0 && cover.getExpireTime() < System.currentTimeMillis();
        // Without a cached image, or with an expired cover, the page stays plain for
        // DEFAULT_COVER_TIME seconds; an image with no cover data is shown for that default time
        // and without a link.
        if (image != null && !expired) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.boot_cover_image);
            imageView.setImageBitmap(image);
            if (cover != null && cover.getTime() > 0) {
                time = cover.getTime();
            }
            if (cover != null && StringUtil.isNotBlank(cover.getJumpUrl())) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCoverAd(cover.getJumpUrl());
                    }
                });
            }
        }
        // time is in seconds: a cover time of 3 opens the next page after 3000 ms.
        handler.postDelayed(openNextPage, time * 1000L);
    }

    @Override
    public void onDestroy() {
        // Removing the Runnable keeps openNextPage from running after the fragment is destroyed.
        handler.removeCallbacks(openNextPage);
        super.onDestroy();
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    protected int getRootViewBackgroundResource() {
        return R.color.boot_cover_bg;
    }

    // The cover data that StartupConfig keeps from the config, or null.
    private CoverBean loadCover() {
        String data = PrefsMgr.getString("common_prefs", "new_cover_image_data", null);
        // Blank data and data that fails to parse both give null, which onActivityCreated treats
        // as no cover data.
        if (StringUtil.isBlank(data)) {
            return null;
        }
        try {
            return JSONToBeanHandler.fromJsonString(data, CoverBean.class);
        } catch (JSONFormatExcetion e) {
            return null;
        }
    }

    private void openCoverAd(String url) {
        // The timer is cancelled first so the delayed route cannot open a second page over the ad.
        handler.removeCallbacks(openNextPage);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        openPage(CoverAdFragment.class.getSimpleName(), bundle, CoreAnim.slide, true, true);
        finishActivity();
    }

    private void openNextPage() {
        if (ObbelixSetting.getAppFirstStart()) {
            // The first-start flag is cleared before the guide opens, so the guide shows only on
            // the first start.
            ObbelixSetting.saveAppFirstStart(false);
            openPage(GuideFragment.class.getSimpleName(), null, CoreAnim.none, true, true);
        } else if (ObbelixWebLoader.hasHttpCookieExpired(ObbelixSetting.getLastLoginTime() > 0L)
                || StringUtil.isBlank(UserManager.getCurUserId())) {
            // As CoverAdFragment does: relogin with the kept account, else the phone login.
            boolean hasAccount = StringUtil.isNotBlank(UserManager.getUserName()) && StringUtil.isNotBlank(UserManager.getUserPassword());
            Bundle bundle = new Bundle();
            // status_relogin is passed as true to whichever login page opens.
            bundle.putBoolean("status_relogin", true);
            String page = hasAccount ? ReloginFragment.class.getSimpleName() : LoginPhoneFragment.class.getSimpleName();
            openPage(page, bundle, CoreAnim.slide, true, true);
        } else {
            openPage(ObbelixMainFragment.class.getSimpleName(), null, CoreAnim.none, true, true);
        }
        // The activity finishes after any of the three routes.
        finishActivity();
    }
}
