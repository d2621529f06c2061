package com.obbelix.bangbang.common;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.obbelix.util.ToastUtil;

import java.lang.reflect.Method;

/**
 * Turns the device's Wi-Fi hotspot on and off through the platform's hotspot calls, which
 * WifiManager keeps hidden. The system tells of each change with the WIFI_AP_STATE_CHANGED
 * broadcast and the extras and states named here.
 */
public class WifiHotspotHelper {

    public static final String EXTRA_WIFI_AP_STATE = "wifi_state";
    public static final String EXTRA_PREVIOUS_WIFI_AP_STATE = "previous_wifi_state";
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;

    private final Context context;
    private final WifiManager wifiManager;

    public WifiHotspotHelper(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /** Opens a WPA2 hotspot with this name and a new password; Wi-Fi itself goes off meanwhile. */
    public boolean enableHotspot(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = ToastUtil.createPassword(context);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiManager.setWifiEnabled(false);
        try {
            WifiManager.class.getMethod("setWifiApConfiguration", WifiConfiguration.class)
                    .invoke(wifiManager, config);
        } catch (Exception e) {
            // setWifiApEnabled below takes the configuration as well
        }
        return setHotspotEnabled(config, true);
    }

    public boolean disableHotspot() {
        return setHotspotEnabled(null, false);
    }

    /** The configuration the hotspot runs with, or null when the platform doesn't tell. */
    public WifiConfiguration getConfig() {
        try {
            Method method = WifiManager.class.getMethod("getWifiApConfiguration");
            return (WifiConfiguration) method.invoke(wifiManager);
        } catch (Exception e) {
            return null;
        }
    }

    private boolean setHotspotEnabled(WifiConfiguration config, boolean enabled) {
        try {
            Method method = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) method.invoke(wifiManager, config, enabled);
        } catch (Exception e) {
            // Newer platforms keep the tethered hotspot for system apps only.
            return false;
        }
    }
}
