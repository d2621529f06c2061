/*
 * Sends one named event per call as a low-priority GET request to the real-time log URL. The
 * request carries the caller's extras plus location, DNA, uid and event name. Extras are written
 * into the caller's own map, so after the call that map holds these added keys. The response
 * callback ignores every outcome, so there is no result, retry or error report.
 */
package com.obbelix.bangbang.event;

import android.content.Context;

import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.bangbang.comm.model.BBObject;
import com.obbelix.bangbang.comm.utils.DNAUitl;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.common.ObbelixSetting;
import com.obbelix.bangbang.so.SoUtil;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;
import com.yolanda.nohttp.Priority;
import com.yolanda.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * 实时事件收集
 */
public class RealTimeUserEventHandler {
	
	/**
	 * Event names that callers pass as eventName.
	 */
	public static final String  APP_XBJ_BOOT_RT = "app.xbj.boot_rt";
	public static final String  APP_XBJ_KILL_XX = "app.xbj.kill_xx";
	
	private static final String EVENT_LOCATION_PROVINCE = "province";
	private static final String EVENT_LOCATION_CITY = "city";
	private static final String EVENT_LATITUDE = "latitude";
	private static final String EVENT_LONGITUDE = "longitude";
	/**
	 * Key names callers may put in extra. They are sent unchanged alongside the added fields.
	 */
	public static final String  EVENT_SESSIONID = "sessionid";
	public static final String  EVENT_IS_VIRT = "is_virt";
	public static final String  EVENT_SUB_SESSIONID = "sub_sessionid";
	public static final String EVENT_TYPE ="type";
	public static final String   EVENT_CLIENT_TYPE = "client_type";
	
	private static final String EVENT_EVENT_NAME = "event_name";

	private static final String EVENT_UID = "uid";
	
	private static final String EVENT_DNA = "dna";
	

	/**
	 * 添加实时事件
	 * 
	 * @param context
	 * @param eventName
	 *            事件key
	 * @param extra
	 *            额外的一些信息
	 */
	public static void addRealTimeEvent(Context context, String eventName,
			Map<String, String> extra) {
		// 处理事件
		if (extra == null) {
			// A fresh map, so the puts in requestAction never hit null.
			extra = new HashMap<String, String>();
		}
		requestAction(context, SoUtil.getLogRealTimeURL(), eventName, extra);
	}
	

	/**
	 * 上传事件key
	 */
	private static void requestAction(final Context context, final String baseUrl,
			final String eventName, final Map<String, String> extra) {

		// A null name sends nothing, even though the extras map may already have been created.
		if (eventName == null) {
			return;
		}

		// Location is filled in only if latitude or longitude is missing. In that case all four
		// location keys are overwritten, including any province or city the caller set. If no
		// location is stored, nothing is added. A null province or city becomes "".
		if (!extra.containsKey(EVENT_LATITUDE)
				|| !extra.containsKey(EVENT_LONGITUDE)) {
			final BBLocation locInfo = ObbelixSetting.getLocation(context);
			if (locInfo != null) {
				extra.put(EVENT_LOCATION_PROVINCE,
						locInfo.getProvince() == null ? "" : locInfo
								.getProvince());
				extra.put(EVENT_LOCATION_CITY,
						locInfo.getCityName() == null ? "" : locInfo
								.getCityName());

				extra.put(EVENT_LATITUDE,
						String.valueOf(locInfo.getLatitude()));
				extra.put(EVENT_LONGITUDE,
						String.valueOf(locInfo.getLongitude()));
			}
		}
		// 将扩展的系统自带字段
		String dna = DNAUitl.getDNA(context);
		if (dna != null) {
			extra.put(EVENT_DNA, dna);
		}
			
		// 将扩展的系统自带字段
		extra.put(EVENT_UID, UserManager.getCurUserId());
		extra.put(EVENT_EVENT_NAME, eventName);
		

		// Empty handlers: success and failure are both dropped silently.
		ObbelixRequest request = new ObbelixRequest(baseUrl, RequestMethod.GET,extra, new ObbelixResponse<BBObject>() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onResponse(BBObject response) {
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onExcepetion(String message) {
				
			}
		});
		// LOW priority lets this request yield to other queued requests.
		request.setPriority( Priority.LOW);
		 
		ObbelixWebLoader.startHttpLoader(request);
	}

}
