/*
 * Copies the cookies held by ObbelixWebLoader into the WebView CookieManager under the request
 * URL's scheme-and-host prefix. Each unexpired cookie becomes one name=value entry, an expires
 * entry is built from the largest max-age, and the manager is synced at the end.
 */
package com.obbelix.bangbang.comm.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.obbelix.comm.DateUtil;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.web.ObbelixWebLoader;

import java.net.HttpCookie;
import java.util.List;

/**
 * Cookie Manager
 */
public class CookieUtils {

	public static void setCookies(Context context, String url) {
		if (StringUtil.isBlank(url)) {
			return;
		}
		// createInstance has to run before the CookieSyncManager.getInstance() call at the end,
		// which throws otherwise.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		List<HttpCookie> cookienList = ObbelixWebLoader.getHttpCookies();

		if (cookienList != null && !cookienList.isEmpty()) {
			String cookieUrl = getBaseUrl(url);
			long expiryTime = 0;
			for (HttpCookie cookie : cookienList) {
				if (cookie != null && !cookie.hasExpired()) {
					// Max-age is in seconds and the running maximum starts at 0, so negative
					// (session) ages never raise it. With ages 3600 and 7200 the expires value is
					// 7,200,000 ms past the current time.
					if (expiryTime < cookie.getMaxAge()) {
						expiryTime = cookie.getMaxAge();
					}
					String cookieValue = (new StringBuffer())
							.append(cookie.getName()).append("=")
							.append(cookie.getValue()).append(";").toString();
					cookieManager.setCookie(cookieUrl, cookieValue);
				}
			}
			cookieManager.setCookie(
					cookieUrl,
					"expires="
							+ ((expiryTime * 1000) + DateUtil
									.getCurObbelixTime()) + ";");
		}
		CookieSyncManager.getInstance().sync();
	}

	private static String getBaseUrl(String orgUrl) {
		if (StringUtil.isBlank(orgUrl)) {
			return null;
		}
		int slash_pos = orgUrl.indexOf("/", "https://".length());
		if (slash_pos == -1 || slash_pos == orgUrl.length() - 1) {
			return orgUrl;
		}
		return orgUrl.substring(0, slash_pos + 1);
	}
}
