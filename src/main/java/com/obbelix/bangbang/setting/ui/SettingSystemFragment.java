/*
 * Settings screen for system options: two switches (shutter sound and use of the system camera)
 * whose state is read from and saved through ObbelixSetting, a cache entry that shows the cache
 * size in MB and clears the cache after a confirm dialog, an about entry and a version label.
 * onCreateView binds the views and registers this fragment as the click and switch listener.
 * onActivityCreated then fills the version and cache size, so it depends on those views being
 * bound first. Clearing runs in ClearCacheTask, which reports back through the fragment to toast
 * and refresh the size. Six quick taps on the logo open the developer page.
 */
package com.obbelix.bangbang.setting.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obbelix.bangbang.BangbangApplication;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.base.BaseTitleBarFragment;
import com.obbelix.bangbang.comm.utils.CacheStoreUtil;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.comm.views.CommFuctionEntryBar;
import com.obbelix.bangbang.comm.views.CommObbelixDialog;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.AppInfoUtils;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.MultiThreadAsyncTask;
import com.obbelix.comm.ViewUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * 系统功能设置页面
 */
public class SettingSystemFragment extends BaseTitleBarFragment implements
        View.OnClickListener, CommFuctionEntryBar.OnSwitchChangeListener {
    private TextView versionText;
    private CommFuctionEntryBar cameraVoiceBar;
    private CommFuctionEntryBar systemCameraBar;
    private CommFuctionEntryBar clearCacheBar;
    private CommFuctionEntryBar aboutBar;

    /**
     * Hidden logo gesture state: the time of the previous tap in ms, and the length of the current
     * run of quick taps. Starting at -1 means the first tap always counts as a new run.
     */
    private long lastLogoClickTime=-1;
    private int logoClickCount=0;

    private void initData() {
        versionText.setText("Version " + AppInfoUtils.getCurrentVersionName(getApplicationContext()));
        refreshCacheSize();
    }

    /**
     * A tap more than 500 ms after the previous one restarts the run at 1. For example, taps at 0,
     * 300, 600, 900, 1200 and 1500 ms bring the count to 6 and open the page. A seventh quick tap
     * makes it 7, so the page opens again only after a pause of over 500 ms starts a new run.
     */
    private void onLogoClick(){
        long curTime=new Date().getTime();
        if (curTime-lastLogoClickTime>500)
        {
            logoClickCount=0;
        }
        lastLogoClickTime=curTime;
        logoClickCount++;

        if (logoClickCount==6)
        {
            openPage(DeveloperMainFragment.class.getSimpleName(),null);
        }
     }

     /**
      * The double-click guard keeps a fast second tap from opening the page twice. The click is
      * logged both to Umeng and to UserEventHandler before navigating.
      */
     private void openAbout()
     {
         if (!ViewUtil.isFastDoubleClick()) {
             MobclickAgent.onEvent(getApplicationContext(), "my_about_click");
             UserEventHandler.addEvent(new UserEvent("my_about_click"));
             openPage(AboutFragment.class.getSimpleName(), null);
         }
     }

    /**
     * Only the right (confirm) button clears the cache; the left one just closes the dialog. The
     * dialog is dismissed before clearCache so that the loading dialog replaces it.
     */
    private void showClearCacheDialog() {
        obbelixDialog = new CommObbelixDialog(getActivity(), null, getString(R.string.system_clear_cache), false);
        obbelixDialog.show();
        obbelixDialog.setLeftButtonText(getString(R.string.system_clear_cache_cancel));
        obbelixDialog.setRightButtonText(getString(R.string.system_clear_cache_sure));
        obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearCache();
            }
        });
        obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The "chat_clear_cache" flag in the "chat" prefs is set before the task starts. It is written
     * again in the task's result handling only if the fragment is still attached. The loading
     * dialog shown here is hidden only there as well.
     */
    private void clearCache() {
        MobclickAgent.onEvent(getApplicationContext(), "my_clean_click");
        UserEventHandler.addEvent(new UserEvent("my_clean_click"));
        showLoadingDialog("正在清除");
        PrefsMgr.putBoolean("chat", "chat_clear_cache", true);
        new ClearCacheTask(this).executeMultiThread(new Void[0]);
    }

    /**
     * Static and holding the fragment only through a SoftReference, so the running task does not
     * keep the fragment strongly reachable. If the fragment is gone or no longer added when the
     * task finishes, all result handling is skipped. That includes the toast, the size refresh,
     * hiding the loading dialog and the second flag write.
     */
    static class ClearCacheTask extends MultiThreadAsyncTask {
        SoftReference<SettingSystemFragment> fragmentRef;

        ClearCacheTask(SettingSystemFragment fragment) {
            fragmentRef = new SoftReference<SettingSystemFragment>(fragment);
        }

        /**
         * Any exception from deleting the cache is logged and reported as false, so the user sees
         * the failure toast instead of a crash.
         */
        protected Boolean runClearCache(Void... params) {
            boolean result = false;
            try {
                result = CacheStoreUtil.deleteCache(BangbangApplication.getApp());
            } catch (Exception e) {
                BBLog.w("obbelix", e);
            }
            return result;
        }

        /**
         * The Boolean picks the finished or the failed toast. The size is refreshed either way,
         * because a failed delete may still have removed part of the cache.
         */
        protected void showClearResult(Boolean result) {
            SettingSystemFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                if (result) {
                    APPUtil.showToast(fragment.getString(R.string.system_clear_cache_finished));
                } else {
                    APPUtil.showToast(fragment.getString(R.string.system_clear_cache_faile));
                }
                fragment.refreshCacheSize();
                fragment.cancelLoadingDialog();
                PrefsMgr.putBoolean("chat", "chat_clear_cache", true);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The untyped task callbacks hand off to the typed helpers: the Boolean returned here
            // is what onPostExecute casts back.
            return runClearCache((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showClearResult((Boolean) result);
        }
    }

    /**
     * Converts the byte count to MB with one decimal. For example, 5,767,168 bytes / 1024 / 1024 =
     * 5.5, shown as "5.5M". If reading or parsing the size throws, size stays 0 and "0.0M" is
     * shown.
     */
    private void refreshCacheSize() {
        float size = 0;
        try {
            size = Float.valueOf(CacheStoreUtil
                    .getCacheSize(getApplicationContext())) / 1024 / 1024;
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        }
        // Anything under 1 MB, such as 0.4, is displayed as 0.0M rather than a fraction.
        if (size < 1) {
            size = 0.0f;
        }
        DecimalFormat df = new DecimalFormat("##0.0");
        clearCacheBar.setTvHintMessage(df.format(size) + "M");
    }

    @Override
    protected String getPageCode() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the cache entry, the about entry and the logo, the three views this
        // fragment registered itself on in onCreateView.
        switch (v.getId()) {
            case R.id.setting_system_clear_cache:
                showClearCacheDialog();
                break;
            case R.id.setting_system_item_about:
                openAbout();
                break;
            case R.id.setting_app_logo:
                onLogoClick();
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent. Every view field must be bound here because onActivityCreated
        // uses versionText and clearCacheBar right after.
        rootView = inflater.inflate(R.layout.setting_system_fragment, null);
        initTitleBar();
        versionText = (TextView) rootView.findViewById(R.id.setting_app_version);
        cameraVoiceBar = (CommFuctionEntryBar)rootView.findViewById(R.id.setting_system_camera_voice);
        systemCameraBar= (CommFuctionEntryBar)rootView.findViewById(R.id.setting_system_system_camera);
        clearCacheBar = (CommFuctionEntryBar) rootView.findViewById(R.id.setting_system_clear_cache);
        aboutBar = (CommFuctionEntryBar) rootView.findViewById(R.id.setting_system_item_about);

        // Each switch gets its saved state before this fragment is registered as its listener.
        cameraVoiceBar.setSwitch(ObbelixSetting.getCameraVoiceStatus());
        cameraVoiceBar.setOnSwitchChangeListener(this);

        systemCameraBar.setSwitch(ObbelixSetting.getSystemCameraStatus());
        systemCameraBar.setOnSwitchChangeListener(this);

        clearCacheBar.setOnClickListener(this);
        aboutBar.setOnClickListener(this);

        rootView.findViewById(R.id.setting_app_logo).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onSwitchChange(View view, boolean isOn) {
        switch (view.getId())
        {
            case  R.id.setting_system_camera_voice:
                UserEvent event=new UserEvent("my_common_shutter_sound_click");
                event.addEventArgs("action", isOn ? "on" : "off");
                UserEventHandler.addEvent(event);
                ObbelixSetting.saveCameraVoiceStatus(isOn);
                break;

            case R.id.setting_system_system_camera:
                event=new UserEvent("my_common_use_native_camera_click");
                event.addEventArgs("action", isOn?"on":"off");
                UserEventHandler.addEvent(event);
                ObbelixSetting.saveSystemCameraStatus(isOn);
                break;
        }
    }
}
