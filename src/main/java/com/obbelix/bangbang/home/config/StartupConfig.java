/*
 * Requests startup settings from the server and stores each returned value: feature flags, the app
 * wall URL, the hotline, the script parameter and the boot cover image. fetchConfig builds the key
 * list, including a boot picture key whose suffix is the preset aspect ratio nearest the screen's.
 * requestConfig sends that list and routes each key of the reply. A cover image is downloaded only
 * when its URL differs from the one recorded in preferences, and that URL is recorded only after
 * the bitmap has been saved to the disk cache.
 */
package com.obbelix.bangbang.home.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.comm.model.ConfigParamList;
import com.obbelix.bangbang.comm.model.CoverBean;
import com.obbelix.bangbang.comm.utils.PrefsMgr;
import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.web.ObbelixImageLoader;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.ScreenUtils;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JSONToBeanHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StartupConfig {
    /**
     * Used both for the requested key and for routing the reply, where any key with this prefix is
     * treated as cover data.
     */
    private static String bootPicKeyPrefix = "bootPic_";

    /**
     * Returns the name of the preset whose value is nearest to height / width. distance holds the
     * value of the best preset so far and starts at 0, so a preset wins only if it is nearer than
     * the ratio is to 0. Example: 1080×1920 gives 1.778 and picks 16_9; 1200×1920 gives 1.6 and
     * picks 16_10. A landscape 1920×1080 gives 0.5625, no preset beats 0.5625, and the default
     * 16_9 is returned.
     */
    public static String closestRatioName(float width, float height) {
        Map<String, Float> recommendRatios = new HashMap<>();
        recommendRatios.put("16_9", (16.0f / 9.0f));
        recommendRatios.put("16_10", (16.0f / 10.0f));
        recommendRatios.put("4_3", (4.0f / 3.0f));
        recommendRatios.put("3_2", (3.0f / 2.0f));
        float ratio = height / width;
        String name = "16_9";
        float distance = 0.0f;
        Iterator<Map.Entry<String, Float>> i = recommendRatios.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, Float> entry = i.next();
            float mydistance = (float) Math.abs(ratio - distance);
            if (Math.abs(ratio - entry.getValue()) < mydistance) {
                name = entry.getKey();
                distance = entry.getValue();
            }
        }
        return name;
    }

    /**
     * For example, bootPic_ on a 1080×1920 screen gives bootPic_16_9.
     */
    public static String screenKey(String prefix, float width, float height) {
        return prefix + closestRatioName(width, height);
    }

    public static void fetchConfig(Context context) {
        int width = ScreenUtils.getScreenWidth(context);
        int height = ScreenUtils.getScreenHeight(context);
        List<String> keylist = new ArrayList<String>();
        // Asks only for the cover that matches this screen's ratio.
        String bootPicKey = screenKey(bootPicKeyPrefix, width, height);
        keylist.add("script");
        keylist.add(bootPicKey);
        keylist.add("isOpenLiveDesc");
        keylist.add("isAppWallVisible");
        keylist.add("appwall");
        keylist.add("custom_hot_line");
        String keys = null;
        // A failure in serializing or sending is logged and the fetch is dropped; nothing here
        // retries it.
        try {
            keys = JSONToBeanHandler.toJsonString(keylist);
            requestConfig(context, keys);
        } catch (Exception e) {
            BBLog.w("lumio",e);
        }

    }

    /**
     * Handles the value of a bootPic_ key. For version codes from 5001000 up, the value is
     * CoverBean JSON: its imgUrl is used and its raw text is kept under new_cover_image_data.
     * Older versions treat the value itself as the image URL. A blank value or unparsable JSON
     * ends without storing anything, and a blank imgUrl ends before any download.
     */
    public static void handleCoverConfig(Context context, String confolist) {
        if (!StringUtil.isBlank(confolist)) {

            String imgUrl;
            if (ObbelixSetting.getAppVersionCode() >= 5001000) {
                CoverBean tmpCoverBean = null;
                try {
                    tmpCoverBean = JSONToBeanHandler.fromJsonString(confolist, CoverBean.class);
                } catch (JSONFormatExcetion jsonFormatExcetion) {
                    jsonFormatExcetion.printStackTrace();
                }

                if (tmpCoverBean == null) {
                    return;
                }

                imgUrl = tmpCoverBean.getImgUrl();
                PrefsMgr.putString("common_prefs", "new_cover_image_data", confolist);
            } else {
                imgUrl = confolist;
            }
            if (StringUtil.isBlank(imgUrl)) {
                return;
            }
            // Skips the download when this URL was already saved, so each URL is fetched once.
            String fixUrl = PrefsMgr.getString("common_prefs", "new_cover_image_url", null);
            if (!imgUrl.equals(fixUrl)) {
                loadCoverImage(context, "new_cover_image_key", imgUrl);
            }
        }
    }

    /**
     * Decodes the image at screen width in both dimensions and stores it in the disk cache under
     * key. The URL is recorded only when the save succeeds, so after a failed save the next fetch
     * with the same URL tries again.
     */
    private static void loadCoverImage(final Context context, final String key, final String url) {
        BBLog.d("devlog", "loadCoverImage start key=" + key + " ,url=" + url);
        ObbelixImageLoader.getInstance(context).loadImage(url, ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenWidth(context),
                new ObbelixImageLoader.ObbelixImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        boolean flag = ObbelixImageLoader.getInstance(context).saveBitmapToDiskCache(key, loadedImage);
                        if (flag) {
                            PrefsMgr.putString("common_prefs", "new_cover_image_url", url);
                        }
                        BBLog.d("devlog", "loadCoverImage flag =" + flag + ", key=" + key + " ,url=" + url);
                    }
                });
    }

    /**
     * Posts the JSON key list as the keys parameter to the comm_10006 endpoint.
     */
    private static void requestConfig(final Context context, String keys) {
        HashMap<String, String> parmsMap = new HashMap<String, String>();
        parmsMap.put("keys", keys);
        ObbelixRequest request = new ObbelixRequest(ApiUrls.getUrl("comm_10006"), parmsMap, new ObbelixResponse<ConfigParamList>() {

            public void handleParams(ConfigParamList data) {
                // A null or unsuccessful reply changes nothing.
                if (data != null && data.isSuccess()) {
                    Map<String, String> kvMap = data.getKvList();
                    if (kvMap != null) {
                        Iterator<Map.Entry<String, String>> iter = kvMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, String> entry = iter.next();
                            if (entry.getKey() != null) {
                                // Any bootPic_ suffix is accepted, not only the one that was
                                // requested.
                                if (entry.getKey().startsWith(bootPicKeyPrefix)) {
                                    handleCoverConfig(context, entry.getValue());
                                } else if ("isOpenLiveDesc".equals(entry.getKey())) {
                                    // A flag counts as on only for the exact string 1; any other
                                    // value, including null, stores false.
                                    ObbelixSetting.saveIsOpenLiveDescFlag("1".equals(entry.getValue()));
                                } else if ("isAppWallVisible".equals(entry.getKey())) {
                                    ObbelixSetting.saveAppWallVisible("1".equals(entry.getValue()));
                                } else if ("appwall".equals(entry.getKey())) {
                                    ObbelixSetting.saveAppWallUrl(entry.getValue());
                                } else if ("custom_hot_line".equals(entry.getKey())) {
                                    ObbelixSetting.saveHotLine(entry.getValue());
                                } else if ("script".equals(entry.getKey())) {
                                    // Keys not matched above are ignored.
                                    ObbelixSetting.saveScriptParam(entry.getValue());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onResponse(ConfigParamList data) {
                handleParams((ConfigParamList) data);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onExcepetion(String msg) {
                // Errors are shown to the user as a toast with the message as given.
                APPUtil.showToast(msg);
            }
        });
        // Hands the request to the loader, which reports back through the callbacks above.
        ObbelixWebLoader.startHttpLoader(request);
    }
}
