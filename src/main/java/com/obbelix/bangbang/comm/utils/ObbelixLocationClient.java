/*
 * Wraps a Baidu LocationClient so callers can ask for one location fix and get it back through a
 * callback. requestLocation queues the callback, starts the client and asks for a fix.
 * onReceiveLocation turns a usable fix into a BBLocation and saves it through ObbelixSetting. It
 * then answers and drains every queued callback, using the last saved location when the fix is
 * unusable, and stops the client. The callback queue is the state shared by these methods, and the
 * client stops only when that queue is empty.
 */
package com.obbelix.bangbang.comm.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.comm.BBLog;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ObbelixLocationClient implements BDLocationListener {
	private static final String TAG = ObbelixLocationClient.class
			.getSimpleName();

	public interface ObbelixLocationCallback {
		public void locationCallback(BBLocation location);
	}

	public ObbelixLocationClient(Context context) {
		// The application context is passed so the client does not hold on to the caller's
		// context, which may live for a shorter time.
		locationClient = new LocationClient(context.getApplicationContext());
		// Registering this object routes every fix the client delivers into onReceiveLocation.
		locationClient.registerLocationListener(this);
		// ConcurrentLinkedQueue rejects null elements, which is why requestLocation checks the
		// callback before adding it.
		callbackQueue = new ConcurrentLinkedQueue<ObbelixLocationClient.ObbelixLocationCallback>();
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);// 打开gps
		option.setCoorType("");// 设置坐标类型
		option.setScanSpan(600000);//10分钟
		option.setIsNeedAddress(true);
		option.setIgnoreKillProcess(false);
		locationClient.setLocOption(option);
	}

	private void startClientIfNeeded() {
		if (!locationClient.isStarted()) {
			locationClient.start();
		}
	}

	private LocationClient locationClient = null;

	/**
	 * Callbacks waiting for a fix; each one is removed once it has been answered.
	 */
	private Queue<ObbelixLocationCallback> callbackQueue;

	@Override
	public void onReceiveLocation(BDLocation location) {
		BBLocation result = null;
		if (location != null) {
			int type = location.getLocType();
			BBLog.d(TAG, type + "");
			// Only these two location types build a result; any other type leaves result null, so
			// waiting callbacks get the saved location instead.
			if (type == 61
					|| type == 161) {
				result = new BBLocation();
				if (location.getProvince() != null
						&& location.getProvince().contains("")) {
					result.setProvince(location.getProvince().replace("", ""));
					if (location.getCity() != null) {
						result.setCityName(location.getCity().replace("", ""));
					}
				} else {
					result.setProvince(location.getProvince());
					result.setCityName(location.getCity());
				}
				result.setAddress(location.getAddrStr());
				result.setCityCode(location.getCityCode());
				result.setDistrict(location.getDistrict());
				result.setLatitude(location.getLatitude());
				result.setLongitude(location.getLongitude());
				result.setStreet(location.getStreet());
				result.setStreetNumber(location.getStreetNumber());
				// The saved copy is the fallback that later failed or unusable fixes hand to
				// callers.
				ObbelixSetting.saveLocation(result);
			}
		}
		BBLog.d(TAG, "队列中的个数：" + callbackQueue.size());
		if (!callbackQueue.isEmpty()) {
			BBLocation bbLocation = result;
			if (bbLocation == null) {
				// This may still be null if no fix has ever been saved, and callbacks then receive
				// null.
				bbLocation = ObbelixSetting.getLocation();
			}
			while (!callbackQueue.isEmpty()) {
				// poll can return null if the queue is emptied between the isEmpty check and the
				// poll, hence the null check.
				ObbelixLocationCallback callback = callbackQueue.poll();
				if (callback != null) {
					callback.locationCallback(bbLocation);
				}
			}
		}
		BBLog.d(TAG, "队列中的剩余个数：" + callbackQueue.size());
		// Without this the client would keep running between requests.
		stopLoc();
	}

	/**
	 * 
	 * @param callback
	 *            不为空时，结果返回此对象
	 */
	public void requestLocation(ObbelixLocationCallback callback) {
		BBLog.d(TAG, callbackQueue.size() + "");
		if (callback != null) {
			// Skipping duplicates keeps one callback from being answered twice by the same fix.
			if (!callbackQueue.contains(callback)) {
				callbackQueue.add(callback);
			}
		}
		startClientIfNeeded();
		int result = locationClient.requestLocation();
		if (result != 0) {
			// On result 1 the callback is answered at once only if a saved location exists;
			// otherwise it stays queued for the next fix. Any other nonzero result answers at once
			// with the saved location, which may be null.
			if (result == 1) {
				if (ObbelixSetting.getLocation() != null) {
					if (callback != null) {
						callbackQueue.remove(callback);
						callback.locationCallback(ObbelixSetting.getLocation());
					}
				}
			} else {
				if (callback != null) {
					callbackQueue.remove(callback);
					callback.locationCallback(ObbelixSetting.getLocation());
				}
			}
		}
	}

	public void stopLoc() {
		// Stopping only when no callbacks wait keeps one caller from cutting off another's pending
		// request.
		if (locationClient.isStarted() && callbackQueue.isEmpty()) {
			locationClient.stop();
		}
	}

	/**
	 * Removes one caller's pending callback, then stops the client if no other callback is
	 * waiting.
	 */
	public void stopLoc(ObbelixLocationCallback callback) {
		callbackQueue.remove(callback);
		stopLoc();
	}
}
