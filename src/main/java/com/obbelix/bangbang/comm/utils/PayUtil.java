/*
 * Holds two payment helpers. getShowAmount formats a number of seconds as minutes and seconds in
 * Chinese. getWechatPayAppSign builds a sorted key=value string, appends the key, and returns the
 * upper-cased digest from DigestUtil.
 */
package com.obbelix.bangbang.comm.utils;

import com.au.util.DigestUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class PayUtil {
	/**
	 * 微信的包名
	 */
	public static final String WEIXIN_PACKAGE_NAME = "com.tencent.mm";

	public static String getShowAmount(int chargeTime) {
		chargeTime = chargeTime < 0 ? -chargeTime : chargeTime;
		int hours_secondsAfter = chargeTime % 3600;
		// minutes is the whole total, not the minutes within the hour, and seconds works out to
		// chargeTime % 60. For example, 125 gives "2分5秒", 120 gives "2分钟", 3725 gives "62分5秒" and
		// 0 gives "0分钟".
		int minutes = chargeTime / 60;
		int seconds = hours_secondsAfter % 60;
		StringBuffer sb = new StringBuffer();
		if (minutes > 0) {
			if (seconds == 0) {
				sb.append(minutes + "分钟");// 如果秒等于0，显示为*分钟
			} else {
				sb.append(minutes + "分");// 如果秒不等于0，分后面显示为*分*秒
			}
		}
		if (seconds > 0) {
			sb.append(seconds + "秒");
		}
		if (minutes == 0 && seconds == 0) {
			sb.append("0分钟");// 如果分钟和秒都等于0，显示为0分钟
		}
		return sb.toString();
	}

	/**
	* 获取微信支付签名。
	    *
	    * @param parameters 参与签名的参数。
	    * @param key 签名使用的密钥。
	    * @return 签名。
	    */
	public static String getWechatPayAppSign(HashMap<String, String> parameters, String key) {
		StringBuilder sb = new StringBuilder();
	    List<String> keys = new ArrayList<String>(parameters.keySet());
	    // Keys are sorted by String.compareTo, with null keys placed first and then skipped. For
	    // example, {b=2, a=1} with key K becomes "a=1&b=2&key=K", and a null value is appended as
	    // "null".
	    Collections.sort(keys, new java.util.Comparator<String>() {
	        public int compare(String s1, String s2) {
	            if (s1 == null) {
	                return -1;
	            }
	            if (s2 == null) {
	                return 1;
	            }
	            return s1.compareTo(s2);
	        }
	    });
	    for (String k : keys) {
	        if (k != null) {
	            sb.append(k);
	            sb.append('=');
	            sb.append(parameters.get(k));
	            sb.append('&');
	        }
	    }
	    sb.append("key=");
	    sb.append(key);
	    String sign = null;
	    try {
	        sign = DigestUtil.digest(sb.toString().getBytes());
	    }
	    catch (Exception e) {
	    }
	    return sign.toUpperCase();
	}

}
