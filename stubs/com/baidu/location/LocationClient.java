// Stand-in for Baidu's location client, a device: reports the location that system property baidu.location gives.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Only sets the flag, and nothing is located or delivered until requestLocation is called,
     * whereas the Baidu SDK begins locating on start.
     */
    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** 0 when a result will be delivered on the main thread, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        final BDLocation location = readLocation();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    /** Reads "latitude,longitude[,province,city,district,street,streetNumber,cityCode]"; none gives no fix. */
    private BDLocation readLocation() {
        BDLocation location = new BDLocation();
        // The fix comes from this system property rather than from GPS or network positioning as
        // in the SDK; with an address wanted, addrStr joins parts 2 to 6 with no separator.
        String setting = System.getProperty("baidu.location");
        if (setting == null || setting.trim().isEmpty()) {
            return location;
        }
        String[] parts = setting.split(",", -1);
        try {
            location.latitude = Double.parseDouble(parts[0].trim());
            location.longitude = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            return location;
        }
        location.locType = BDLocation.TYPE_FIX;
        if (option.needAddress) {
            location.province = part(parts, 2);
            location.city = part(parts, 3);
            location.district = part(parts, 4);
            location.street = part(parts, 5);
            location.streetNumber = part(parts, 6);
            location.cityCode = part(parts, 7);
            StringBuilder addr = new StringBuilder();
            for (int i = 2; i <= 6; i++) {
                if (part(parts, i) != null) {
                    addr.append(part(parts, i));
                }
            }
            location.addrStr = addr.length() > 0 ? addr.toString() : null;
        }
        return location;
    }

    private static String part(String[] parts, int index) {
        return index < parts.length && !parts[index].trim().isEmpty() ? parts[index].trim() : null;
    }
}
