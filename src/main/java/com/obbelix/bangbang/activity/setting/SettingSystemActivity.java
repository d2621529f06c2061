/*
 * Shows system settings as switch rows plus a clear-cache row. Each switch starts from the value
 * stored through AccountUtil, and onSwitchChanged writes any change back. The clear-cache row asks
 * for confirmation and clears the file and data caches on a background thread. It then recomputes
 * the size shown, through updateCacheSize, on the main thread.
 */
package com.obbelix.bangbang.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.CacheUtils;
import com.obbelix.bangbang.views.FuctionEntryBar;
import com.obbelix.bangbang.views.ObbelixDialog;
import com.obbelix.util.ToastUtil;

import java.text.DecimalFormat;

public class SettingSystemActivity extends BaseActivity3 implements OnClickListener, FuctionEntryBar.OnSwitchChangeListener
{

    private FuctionEntryBar cameraVoiceBar, pushBar, wifiOnlyBar, systemCameraBar, clearCacheBar;

    /**
     * Converts the byte count to megabytes and formats it with one decimal, so 5,452,595 bytes is
     * about 5.2 and is shown as "5.2M". Sizes under 1 MB, and any failure while measuring, are
     * shown as "0.0M".
     */
    final void updateCacheSize()
    {
        float cacheSize = 0;
        try
        {
            cacheSize = (float) CacheUtils.getCacheSize(getApplicationContext()) / 1024f / 1024f;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (cacheSize < 1)
        {
            cacheSize = 0;
        }
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        clearCacheBar.setTvHintMessage(decimalFormat.format(cacheSize) + "M");
    }

    @Override
    public void onSwitchChanged(View view, boolean isChecked)
    {
        // Each switch id maps to one AccountUtil setter; the Wi-Fi-only and system-camera settings
        // also need a context. Unknown ids are ignored.
        switch (view.getId())
        {
        case R.id.skin_setting_system_camera_voice:
            AccountUtil.setCameraSoundEnabled(isChecked);// 拍照声音
            break;
        case R.id.skin_setting_system_push_notification:
            AccountUtil.setPushSoundEnabled(isChecked);// 推送消息提示声音
            break;
        case R.id.skin_setting_system_wifi_only:
            AccountUtil.setWifiOnlyUpdate(getApplicationContext(), isChecked);// 仅在wifi下更新切换
            break;
        case R.id.skin_setting_system_system_camera:
            AccountUtil.setUseSystemCamera(getApplicationContext(), isChecked);// 使用系统相机
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.skin_setting_system_clear_cache:
            // The inherited dialog field is reused by the listeners below, so the clearing step
            // closes whichever dialog that field holds when it finishes.
            dialog = new ObbelixDialog(SettingSystemActivity.this, null, getString(R.string.system_clear_cache), false);
            dialog.show();
            dialog.setNegativeText(getString(R.string.system_clear_cache_cancel));
            dialog.setPositiveText(getString(R.string.system_clear_cache_ok));
            dialog.setPositiveListener(new OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    // The tip toast shows at once, and the dialog stays open until the clearing
                    // thread finishes.
                    ToastUtil.showToastRes(getApplicationContext(), R.string.system_clear_cache_tip);
                    new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                // Both clears share one try block, so an exception from the file
                                // cache skips the data cache. Either way, the UI step still runs.
                                CacheUtils.clearFileCache(getApplicationContext());
                                CacheUtils.clearDataCache(getApplicationContext());
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // 界面更新回到主线程
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    // Views may only be changed on the main thread, hence the hop
                                    // back before the size is recomputed and the dialog is
                                    // dismissed.
                                    updateCacheSize();
                                    dialog.dismiss();
                                    ToastUtil.showToast(getApplicationContext(), getString(R.string.system_clear_cache_success));
                                }
                            });
                        }
                    }.start();
                }
            });
            dialog.setNegativeListener(new OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);

        cameraVoiceBar = (FuctionEntryBar) findViewById(R.id.skin_setting_system_camera_voice);
        cameraVoiceBar.setSwitch(AccountUtil.isCameraSoundEnabled());// 拍照声音
        cameraVoiceBar.setOnSwitchChangeListener(this);
        pushBar = (FuctionEntryBar) findViewById(R.id.skin_setting_system_push_notification);
        pushBar.setSwitch(AccountUtil.isPushSoundEnabled());// 消息提示
        pushBar.setOnSwitchChangeListener(this);
        wifiOnlyBar = (FuctionEntryBar) findViewById(R.id.skin_setting_system_wifi_only);
        wifiOnlyBar.setSwitch(AccountUtil.isWifiOnlyUpdate(getApplicationContext()));// 仅在WIFI下更新
        wifiOnlyBar.setOnSwitchChangeListener(this);
        systemCameraBar = (FuctionEntryBar) findViewById(R.id.skin_setting_system_system_camera);
        systemCameraBar.setSwitch(AccountUtil.isUseSystemCamera(getApplicationContext()));// 使用系统相机
        systemCameraBar.setOnSwitchChangeListener(this);
        clearCacheBar = (FuctionEntryBar) findViewById(R.id.skin_setting_system_clear_cache);// 清空缓存
        clearCacheBar.setOnClickListener(this);

        // Fills the cache-size hint once on open; after that it is refreshed only when a clear
        // finishes.
        updateCacheSize();
    }
}
