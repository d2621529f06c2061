/*
 * getBaseUrl caches the environment base URL, and getDomain, getUrl and getPluginUrl all build on
 * it, so setBaseUrl changes every one of their results. Each environment switch in this class
 * tests the literal 0, so its first case is the one taken. The device and diven IDs follow a
 * read-stored, else-generate path, cached in static fields.
 */
package com.obbelix.bangbang.so;

import android.text.TextUtils;

import com.au.util.SecurityUtil;
import com.obbelix.bangbang.common.DeviceIdManager;
import com.obbelix.comm.ObbelixApplication;
import com.obbelix.pluginbase.utils.PluginUrlBuilder;

/**
 * Front for SecurityUtil, plus IDs cached per process and URLs picked by environment.
 */
public class SoUtil {



    /**
     * Filled on first use; null means nothing has been loaded yet in this process.
     */
    private static String mDeviceId = null;
    private static String mDivenId = null;
    /**
     * In this file, saveValue and getValue serve the stored IDs, while getSecValue resolves
     * SoMapping URL and config keys through decodeString.
     */
    public static void saveValue(String k ,String v){
        SecurityUtil.storeValue(k,v);
    }
    public static String getValue(String k){
        return SecurityUtil.readValue(k);
    }
    public static String getSecValue(String k){
        return SecurityUtil.decodeString(k);
    }


    /**
     * ObbelixLogHandler passes the time in seconds.
     */
    public static byte[] decryptServerBytes(long time,byte[] dest){
        return SecurityUtil.decodeBytes(time,dest);
    }
    public static byte[] encryptServerBytes(long time,byte[] dest){
        return SecurityUtil.encodeBytes(time,dest);
    }
    public static String getNativeToken(long time,String url){
        return SecurityUtil.nativeToken(time,url);
    }

    /**
     * The result is cached for the life of the process after the first call. A generated ID is
     * saved only if it has 32 characters. Otherwise the marker is returned and cached, and a later
     * process generates again. A stored ID is handed back to DeviceIdManager.
     */
    public static String getDeviceId() {
        if (mDeviceId != null) {
            return mDeviceId;
        }
        mDeviceId = SoUtil.getValue(SoMapping.DEVICE_ID);
        if (mDeviceId == null) {
            // Used only when nothing is stored yet. A 32-character result is saved. Any other
            // length gives the marker and a sendMessage call, and nothing is stored.
            mDeviceId = DeviceIdManager.getDeviceId(ObbelixApplication.getInstance());
            if (mDeviceId.length() != 32) {
                mDeviceId = "BUG_NOT_32_DIGIT";
                com.au.util.SecurityUtil.sendMessage(1,"BUG_NOT_32_DIGIT");
            } else {
                SoUtil.saveValue(SoMapping.DEVICE_ID, mDeviceId);
            }
        } else {
            // An ID read from storage is handed to DeviceIdManager.
            DeviceIdManager.syncDeviceId(mDeviceId);
        }
        return mDeviceId;
    }

    /**
     * Same rules as getDeviceId, using DIVEN_ID.
     */
    public static String getDivenId() {
        if (mDivenId != null) {
            return mDivenId;
        }
        mDivenId = SoUtil.getValue(SoMapping.DIVEN_ID);
        if (mDivenId == null) {
            mDivenId = DeviceIdManager.getDeviceId(ObbelixApplication.getInstance());
            if (mDivenId.length() != 32) {
                mDivenId = "BUG_NOT_32_DIGIT";
                com.au.util.SecurityUtil.sendMessage(1,"BUG_NOT_32_DIGIT");
            } else {
                SoUtil.saveValue(SoMapping.DIVEN_ID, mDivenId);
            }
        } else {

            DeviceIdManager.syncDeviceId(mDivenId);
        }
        return mDivenId;
    }




    /**
     * A code outside 0 to 3 leaves the result null.
     */
    public static String getDomainBaseUrl(){
        String baseURL = null;
        // 环境：0 线上，1 RD，2 QA，3 预发
        switch (0) {
            case 0:
                baseURL = SoUtil.getSecValue(SoMapping.BB_URL_BASE_ONLINE);
                break;
            case 1:
                baseURL = SoUtil.getSecValue(SoMapping.BB_URL_BASE_RD);
                break;
            case 2:
                baseURL = SoUtil.getSecValue(SoMapping.BB_URL_BASE_QA);
                break;
            case 3:
                baseURL = SoUtil.getSecValue(SoMapping.BB_URL_BASE_PRE_ONLINE);
                break;
            default:
                break;
        }
        return baseURL;
    }
    /**
     * Holds the base used by getDomain, getUrl and getPluginUrl. setBaseUrl(null) makes the next
     * getBaseUrl fetch the domain base again.
     */
    private static String baseURL = null;
    public static void setBaseUrl(String url){
    	baseURL = url;
    }
    public static String getBaseUrl(){
    	if(baseURL == null){
    		baseURL = getDomainBaseUrl();
    	}
    	return baseURL;
    }
    public static String getDomain(){
        String url = null;
        String baseUrl = getBaseUrl();
        if(baseUrl!=null){
            String[] sp =  baseUrl.split("//");
            if(sp.length>1){
                url = sp[1];
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
            }
        }
        return url;
    }

    public static String getUrl(String so){
        String result = null;
        String baseUrl = getBaseUrl();
        if(baseUrl!=null){
            // Joined with no separator, so the stored value must pick up exactly where the base
            // ends. A missing base or a missing value gives null.
            String url =  getSecValue(so);
            if(url!=null){
                result = baseUrl+url;
            }
        }
        return result;
    }

    public static String getPluginUrl(String path, String key) {
        String result = null;
        String baseUrl = getBaseUrl();
        if (baseUrl != null) {
            // The same joining as getUrl, but the tail comes from PluginUrlBuilder instead of a
            // decoded key.
            String url = PluginUrlBuilder.build(path, key);
            if (url != null) {
                result = baseUrl + url;
            }
        }
        return result;
    }


    /**
     * There are cases for codes 0 to 2 only, and any other code returns null.
     */
    public static String getLiveControlBaseHost(){
        String controlBaseHost = null;
        switch (0){
            case 0:
                controlBaseHost = SoUtil.getSecValue(SoMapping.LIVE_CONTROL_ONLINE_HOST);
                break;
            case 1:
                controlBaseHost = SoUtil.getSecValue(SoMapping.LIVE_CONTROL_RD_HOST);
                break;
            case 2:
                controlBaseHost = SoUtil.getSecValue(SoMapping.LIVE_CONTROL_QA_HOST);
            break;
        }

        return controlBaseHost;
    }

    public static int getLiveControlBasePort(){
        // Stays at -1 when no case matches.
        int port  =-1;
        switch (0){
            case 0:
                port = getIntPost(SoUtil.getSecValue(SoMapping.LIVE_CONTROL_ONLINE_PORT));
                break;
            case 1:
                port = getIntPost(SoUtil.getSecValue(SoMapping.LIVE_CONTROL_RD_PORT));
                break;
            case 2:
                port = getIntPost(SoUtil.getSecValue(SoMapping.LIVE_CONTROL_QA_PORT));
                break;
        }
        return port;

    }

    /**
     * Parses the decoded port: "443" gives 443, null or "" gives -1, and non-numeric text like "x"
     * gives 0 after the stack trace is printed.
     */
    private static int getIntPost(String port){
        int p = -1;
        try {
            int prt = !TextUtils.isEmpty(port)?Integer.valueOf(port):-1;
            p = prt;
        }catch(NumberFormatException e){
            e.printStackTrace();
            p=  0;
        }
        return p;
    }


    /**
     * Returns a complete URL that is not joined to the base. Codes 0 and 3 use the online key, and
     * every other code uses QA.
     */
    public static String getLogRealTimeURL() {
        String baseURL = "";
        switch (0) {
            case 0:
            case 3:
                baseURL = SoUtil.getSecValue(SoMapping.APPLOG_REALTIME_URL_ONLINE);
                break;
            default:
                baseURL = SoUtil.getSecValue(SoMapping.APPLOG_REALTIME_URL_QA);
                break;
        }
        return baseURL;
    }
}
