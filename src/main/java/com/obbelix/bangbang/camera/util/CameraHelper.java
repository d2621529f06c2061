/*
 * Holds one process-wide camera session in a static singleton. create() replaces any earlier
 * session, stores the result type and a CameraHandler, and returns the session's params map for
 * the caller to fill; addParam() writes to the same map. cameraResult() builds a string map from
 * the session and hands both maps to the handler, then releases the session. Without a session,
 * addParam, cameraResult, getCameraType and getResType show an error toast and do nothing or
 * return -1, so calls belong between create() and the release inside cameraResult().
 */
package com.obbelix.bangbang.camera.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.obbelix.bangbang.comm.model.BBLocation;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.common.CommonHelper;
import com.obbelix.comm.APPUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class CameraHelper {
    public static final String KEY_CAMERA_PIC_PATH = "camera_pic_path";
    /**
     * getCameraType() and cameraResult() read this same key as a literal, and getCameraType()
     * casts its value to Integer.
     */
    public static final String KEY_CAMERATYPE = "camera_type";
    public static final String KEY_LIVE_ORDER_ID = "live_order_id";

    private static final String TAG = CameraHelper.class.getSimpleName();

    /**
     * The only active session; null means none, and release() is the only way it returns to null.
     */
    private static CameraHelper instance;
    private CameraHandler handler;
    /**
     * Map returned by create() and filled by callers and addParam(); the same map object becomes
     * the handler's first argument.
     */
    private HashMap<String, Object> params = new HashMap<>();
    /**
     * Stays -1 until create() stores the caller's value; cameraResult() reports it as res_type.
     */
    private int resType = -1;

    private CameraHelper() {
    }

    private static void showErrorToast() {
        APPUtil.showToast("数据异常，请重新拍照");
    }

    public static void addParam(String key, Object value) {
        if (instance == null) {
            showErrorToast();
        } else {
            instance.params.put(key, value);
        }
    }

    /**
     * str, cropArea and str2 pass straight through to the handler. For example, params
     * {camera_type=2} with resType 3 and a known city give {photoType=2, res_type=3, city=<UTF-8
     * URL-encoded name>}.
     */
    public static void cameraResult(Context context, String str, CommonHelper.Callback callback, CropArea cropArea, String str2) {
        if (instance == null) {
            showErrorToast();
            return;
        }
        HashMap<String, Object> params = instance.params;
        if (params == null) {
            showErrorToast();
            return;
        }
        String key;
        Map<String, String> resultParams = new HashMap<>();
        // Without camera_type, photoType defaults to "1", the same default that getCameraType()
        // returns.
        if (params.containsKey("camera_type")) {
            key = "photoType";
            resultParams.put(key, String.valueOf(params.get("camera_type")));
        } else {
            resultParams.put("photoType", "1");
        }
        resultParams.put("res_type", String.valueOf(instance.resType));
        BBLocation location = ObbelixSetting.getLocation();
        if (location != null) {
            String cityName = null;
            // Encoding failures are swallowed and leave cityName null, so the city entry is simply
            // left out.
            try {
                if (location.getCityName() != null) {
                    cityName = URLEncoder.encode(location.getCityName(), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
            } catch (Exception e2) {
            }
            if (cityName != null) {
                resultParams.put("city", cityName);
            }
        }
        // release() runs only after the handler returns, so the static session can still be read
        // during the callback.
        instance.handler.cameraResult(instance.params, context, str, resultParams, cropArea, str2);
        release();
    }

    /**
     * Drops any existing session first, so params from an earlier create() never carry over; the
     * returned map starts empty.
     */
    public static HashMap<String, Object> create(int resType, CameraHandler cameraHandler) {
        if (!isRelease()) {
            release();
        }
        instance = new CameraHelper();
        instance.resType = resType;
        instance.handler = cameraHandler;
        return instance.params;
    }

    public static int getCameraType() {
        int cameraType = -1;
        if (instance == null) {
            showErrorToast();
        } else {
            HashMap<String, Object> params = instance.params;
            if (params.containsKey("camera_type")) {
                // Returns 1 when the key is missing and -1 when there is no session.
                cameraType = ((Integer) params.get("camera_type")).intValue();
            } else {
                cameraType = 1;
            }
        }
        return cameraType;
    }

    public static int getResType() {
        if (instance == null) {
            showErrorToast();
            return -1;
        }
        return instance.resType;
    }

    public static boolean isRelease() {
        return instance == null;
    }

    public static void release() {
        instance = null;
    }

    /**
     * Overwrites the value that cameraResult() will report as res_type.
     */
    public static void setResType(int resType) {
        instance.resType = resType;
    }

    /**
     * Receives the caller's params, the context and strings given to cameraResult(), the built
     * result map and the crop area.
     */
    public interface CameraHandler {
        void cameraResult(HashMap<String, Object> hashMap, Context context, String str, Map<String, String> map, CropArea cropArea, String str2);
    }

    /**
     * A plain holder that is forwarded to the handler as is; this class neither reads nor checks
     * its fields.
     */
    public static class CropArea {
        public float cropButtom;
        public float cropLeft;
        public float cropRight;
        public float cropTop;
        public int orient;
    }
}
