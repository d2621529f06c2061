/*
 * Builds the About page: it inflates the layout, sets up the title bar and routes clicks on three
 * items. The terms item opens SettingTermfragment. The update item starts an upgrade check unless
 * a download is already running. The score item hands off to APPUtil.toScore. Each click is logged
 * as a UserEvent, and the shared UpgradeManager is reset when the view is destroyed.
 */
package com.obbelix.bangbang.setting.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.utils.UpgradeManager;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.ViewUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;

/**
 * @Description: 关于页面
 */
@SuppressLint("RtlHardcoded")
public class AboutFragment extends BaseTitleBarFragment implements View.OnClickListener {



    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater aLayoutInflater, ViewGroup aContainer,
                             Bundle aSavedInstanceState) {
        // Inflated with a null parent, so no container applies the root's XML layout params; the
        // view is kept in the inherited rootView.
        rootView = aLayoutInflater.inflate(R.layout.setting_about_fragment, null);
        initTitleBar();
        rootView.findViewById(R.id.setting_about_item_term).setOnClickListener(this);
        rootView.findViewById(R.id.setting_about_item_updateapp).setOnClickListener(this);

        rootView.findViewById(R.id.setting_about_item_score).setOnClickListener(this);


        return rootView;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_about_item_term:
                // Rapid repeated taps are dropped by ViewUtil.isFastDoubleClick before any logging
                // or navigation.
                if (!ViewUtil.isFastDoubleClick()) {
                    UserEventHandler.addEvent(new UserEvent("my_about_using_guideline_click"));
                    openPage(SettingTermfragment.class.getSimpleName(), null);
                }
                break;
            case R.id.setting_about_item_updateapp:
                if (!ViewUtil.isFastDoubleClick()) {
                    UserEventHandler.addEvent(new UserEvent("my_about_update_click"));
                    // While a download is in progress, a toast asks the user to wait instead of
                    // starting a second check.
                    if (!UpgradeManager.getInstance(getActivity()).isDownloading()) {
                        UpgradeManager.getInstance(getActivity()).checkUpgrade(2);
                    } else {
                        APPUtil.showToast("请稍等已在下载应用");
                    }
                }
                break;
            case R.id.setting_about_item_score:
                UserEventHandler.addEvent(new UserEvent("my_about_evaluate"));
                APPUtil.toScore(getApplicationContext(), getString(R.string.app_score_no_market));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The UpgradeManager instance fetched for this activity is reset after the superclass has
        // torn down the view.
        UpgradeManager.getInstance(getActivity()).reset();
    }
}
