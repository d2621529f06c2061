/*
 * Turns on a Wi-Fi hotspot when the share button is tapped and, once the system reports it
 * running, opens WifiShareActivity with the hotspot name and password. startHotspot asks
 * WifiHotspotHelper to enable the hotspot off the main thread, shows progress and arms a 17-second
 * timeout. apStateReceiver cancels that timeout on each AP state broadcast, then either opens the
 * share screen or just hides progress. onDestroy turns the hotspot off, cancels the timeout and
 * unregisters the receiver.
 */
package com.obbelix.bangbang.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.common.WifiHotspotHelper;
import com.obbelix.util.TaskRunner;
import com.obbelix.util.ToastUtil;

public class InviteActivity extends BaseActivity3
{

    /**
     * The system broadcast action for hotspot state changes; the receiver filters on it and
     * compares it without regard to case.
     */
    private final String apStateAction = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    /**
     * The same value is given to enableHotspot and passed to the share screen as its uuid extra.
     */
    private final String uuid = "XueBaJun";
    boolean waiting = false;
    Handler timeoutHandler = new Handler();
    /**
     * Stays null until the ENABLED broadcast copies the pre-shared key from the helper's config.
     */
    String password = null;

    final void startWifiShareActivity()
    {
        Intent intent = new Intent(this, WifiShareActivity.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("password", password);
        startActivity(intent);
    }

    final void startHotspot()
    {
        // Enabling runs on the TaskRunner executor, so the main thread is free to show the
        // progress dialog meanwhile.
        TaskRunner.getExecutor().execute(new Runnable()
        {

            @Override
            public void run()
            {
                wifiHelper.enableHotspot(uuid);
            }
        });
        showProgress("正在启动Wi-Fi热点");
        // Removing the task first means repeated taps leave a single pending timeout, counted from
        // the latest tap.
        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler.postDelayed(timeoutTask, 17000);
    }

    Runnable timeoutTask = new Runnable()
    {

        @Override
        public void run()
        {
            // Fires only if no AP state broadcast arrived within 17000 ms, because every matching
            // broadcast removes this task.
            hideProgress();
            ToastUtil.showToast(getApplicationContext(), "启动Wi-Fi热点失败");
        }
    };
    WifiHotspotHelper wifiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        findViewById(R.id.skin_wifi_share).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                startHotspot();
            }
        });

        wifiHelper = new WifiHotspotHelper(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(apStateAction);
        // Registered after wifiHelper exists, because the receiver reads the helper's config when
        // the hotspot comes up.
        registerStateReceiver(apStateReceiver, filter, true);
    }

    private void stopHotspot()
    {
        if (wifiHelper != null)
        {
            wifiHelper.disableHotspot();
        }
        timeoutHandler.removeCallbacks(timeoutTask);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopHotspot();
        // Pairs with the registration in onCreate, so no more broadcasts reach the activity once
        // it is destroyed.
        unregisterReceiver(apStateReceiver);
    }

    private BroadcastReceiver apStateReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            int ap_state;
            int prev_ure;

            if (intent.getAction() == null)
            {
                return;
            }

            if (intent.getAction().equalsIgnoreCase(apStateAction))
            {
                timeoutHandler.removeCallbacks(timeoutTask);
                // An absent state extra defaults to -1, which falls outside both numeric ranges
                // below.
                ap_state = intent.getIntExtra(WifiHotspotHelper.EXTRA_WIFI_AP_STATE, -1);
                prev_ure = intent.getIntExtra(WifiHotspotHelper.EXTRA_PREVIOUS_WIFI_AP_STATE, -100);

                // Only the ENABLING-to-ENABLED transition opens the share screen. Progress is
                // hidden and the password read before startWifiShareActivity is posted to the
                // executor.
                if (ap_state == WifiHotspotHelper.WIFI_AP_STATE_ENABLED && prev_ure == WifiHotspotHelper.WIFI_AP_STATE_ENABLING)
                {

                    hideProgress();
                    password = wifiHelper.getConfig().preSharedKey;
                    TaskRunner.getExecutor().execute(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            startWifiShareActivity();
                        }
                    });
                }
                else if (ap_state >= 10 && ap_state < 14)
                {
                    // wifi_ap_state_disabling
                    // wifi_ap_state_disabled
                    // wifi_ap_state_failed
                    // unknown
                    hideProgress();
                    // The failure toast needs waiting to be true, and clearing it limits the toast
                    // to one per wait.
                    if (waiting)
                    {
                        waiting = false;
                        ToastUtil.showToast(getApplicationContext(), "连接热点失败");
                    }
                }
                else if (ap_state >= 10 && prev_ure < 14)
                {
                    // wifi_ap_state_disabling
                    // wifi_ap_state_disabled
                    // wifi_ap_state_failed
                    // unknown
                    hideProgress();
                }
            }
        }
    };
}
