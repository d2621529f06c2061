/*
 * Holds static helpers for a live session: reading a stream's volume as a fraction of its maximum,
 * building a device-info JSON string, and uploading board page images. An upload fans out from
 * LivePagesUploader, which calls uploadLivePage once per page. uploadLivePage signs the fields,
 * and postImage queues the request with RequestManager. LivePageUploadListener turns a failed or
 * unsuccessful answer into a callback that re-enters uploadLivePage with a higher attempt count,
 * so each page is retried on its own until the count passes three.
 */
package com.obbelix.bangbang.live.common;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.au.util.DigestUtil;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.comm.model.LiveImgUploadResult;
import com.obbelix.bangbang.common.UserInfo2;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.comm.AppUtils;
import com.obbelix.comm.BaseAsyncTask;
import com.obbelix.comm.StringUtils;
import com.obbelix.comm.ToastUtils;
import com.obbelix.live.LiveLog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveTools {
    public enum StreamType {
        STREAM_MUSIC, //系统设置------媒体声音
        STREAM_VOICE_CALL, //系统设置------通话声音
    }

    ;

    /***
     * 获取当前音量占总音量的比率
     */
    public static float getVolumeRatio(Context ct, StreamType type) {
        // Stays 0 when there is no Context or no AudioManager, so the caller gets a silent ratio
        // instead of an error.
        float curVolumeRatio = 0;

        if (ct == null) {
            return curVolumeRatio;
        }

        float curVolume = 0;
        float maxVolume = 0;

        AudioManager audioManager = (AudioManager) ct.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // compareTo(...) == 0 here is an equality test on the enum constant, which picks the
            // matching AudioManager stream.
            if (StreamType.STREAM_MUSIC.compareTo(type) == 0) {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            } else if (StreamType.STREAM_VOICE_CALL.compareTo(type) == 0) {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                curVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            }
            // The current level is divided by the stream's maximum as floats; for example, 6 of 15
            // gives 0.4.
            curVolumeRatio = curVolume / maxVolume;
        }
        return curVolumeRatio;
    }

    /**
     * Platform code sent as "platform" in the device info.
     */
    private static final String PLATFORM_ANDROID = "0";

    /**
     * Returns a JSON object string with deviceId, model, platform, channel, os and version, where
     * version is the app version code turned into a string. A JSONException is swallowed, so any
     * keys already put are still returned.
     */
    public static String buildDeviceInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", ClientConfig.getDeviceId());
            jsonObject.put("model", ToastUtils.getDeviceModel());
            jsonObject.put("platform", PLATFORM_ANDROID);
            jsonObject.put("channel", AppUtils.getChannel(context));
            jsonObject.put("os", Build.VERSION.RELEASE);
            jsonObject.put("version", String.valueOf(AppUtils.getVersionCode(context)));
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    /**
     * Starts a LivePagesUploader and returns at once; the caller gets no word on when or whether
     * the pages arrive.
     */
    public static void uploadPages(Context context, String orderId, List<String> allPages) {
        LivePagesUploader task = new LivePagesUploader(allPages, context, orderId);
        task.execute();

    }

    /**
     * Runs PageUploadTask, which starts the same page upload from its background step and then
     * calls finishCallback.onComplete with no arguments.
     */
    public static void uploadPagesWithCallback(Context context, String orderId, List<String> allPages, UploadFinishCallback finishCallback) {
        new PageUploadTask(context, orderId, allPages, finishCallback).execute();
    }

    /**
     * Carries the upload arguments from uploadPagesWithCallback into the task and the finish
     * callback out of it.
     */
    static class PageUploadTask extends BaseAsyncTask<Void, Void, Void> {
        List<String> imagePaths;
        Context context;
        String orderId;
        UploadFinishCallback callback;

        PageUploadTask(Context context, String orderId, List<String> imagePaths, UploadFinishCallback uploadFinishCallback) {
            this.context = context;
            this.orderId = orderId;
            this.imagePaths = imagePaths;
            this.callback = uploadFinishCallback;
        }

        @Override
        protected Void doInBackground(Void... pages) {
            // An empty list skips the upload, but onPostExecute still fires the callback.
            // uploadPages only starts another task that queues requests, so onComplete follows the
            // queuing, not the server's answers.
            if (imagePaths.size() > 0) {
                LiveLog.e("page upload size = ：" + imagePaths.size());
                LiveTools.uploadPages(context, this.orderId, imagePaths);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A null callback is allowed and simply skipped.
            if (this.callback != null) {
                this.callback.onComplete();
            }
        }
    }


    /**
     * PageUploadTask calls this with no arguments.
     */
    public interface UploadFinishCallback {
        void onComplete(Object... objects);
    }

    /**
     * Posts one page to the URL named by the "live_10012" key, with the answer parsed as
     * LiveImgUploadResult. The request hands its answer to LivePageUploadListener, and listener is
     * how that listener asks for another attempt.
     */
    private static void postImage(Context context, HashMap<String, String> params, ApiRequest.FilePart part,
                                  String picUrl, UploadIndexCallback listener) {
        ApiRequest apiRequest = new ApiRequest(ClientConfig.getFullUrl("live_10012"), params, part, LiveImgUploadResult.class,
                new LivePageUploadListener(picUrl, listener));

        RequestManager.getInstance(context).addRequest(apiRequest);
    }


    /**
     * Retry hook; the one implementation, in uploadLivePage, ignores the int it gets.
     */
    interface UploadIndexCallback {
        void onPageUploaded(int idex);
    }


    /**
     * Uploads one page as attempt number upCount. A failed attempt comes back here with upCount +
     * 1, so the calls run 0, 1, 2, 3, and the fifth call, with 4, stops, giving at most four posts
     * per page. A null orderId or imgPath ends the page without any post.
     */
    static void uploadLivePage(Context context, String orderId, final String imgPath, final int index,
                               final int upCount) {

        LiveLog.e("upload live page ==========> orderId=" + orderId + ",index=" + index + ",uploadCount=" + upCount + ",imgPath=" + imgPath);
        if (orderId == null || imgPath == null) {
            return;
        }
        if (upCount > 3) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("picIdx", String.valueOf(index));
        Object[] param = params.keySet().toArray();

        // 按参数名排序后拼接，用于生成签名
        Arrays.sort(param);

        // Joins name=value pairs with '&' between them and none at the end; for example, orderId
        // "A7" and index 2 give "orderId=A7&picIdx=2" before the digest.
        StringBuffer query = new StringBuffer();
        int length = param.length - 1;
        for (int i = 0; i < param.length; i++) {
            query.append(param[i]).append("=").append(params.get(param[i]));
            if (i < length) {
                query.append("&");
            }
        }
        String uid = UserInfo2.getUid();
        String token = query.toString();
        token = DigestUtil.digest256(token);

        // token and uid are added after hashing, so only orderId and picIdx are covered by the
        // digest.
        params.put("token", token);
        params.put("uid", uid);
        // With no regular file at imgPath, the part stays null and the request is still posted
        // with the signed fields alone. The MIME type is always image/jpeg, whatever the file
        // holds.
        ApiRequest.FilePart part = null;
        if (StringUtils.isNotEmpty(imgPath)) {
            File file = new File(imgPath);
            if (file.exists() && file.isFile()) {
                String destPath = imgPath;
                String mimetype = "image/jpeg";
                part = new ApiRequest.FilePart("file", destPath, mimetype, (String[][]) null);
            }
        }
        // A retry re-enters with the captured orderId, imgPath and index, not with the value
        // handed to onPageUploaded.
        postImage(context, params, part, imgPath, new UploadIndexCallback() {
            @Override
            public void onPageUploaded(int idex) {
                uploadLivePage(context, orderId, imgPath, index, upCount + 1);
            }
        });

    }

    /**
     * Sends each page of the board in turn, by its index.
     */
    static class LivePagesUploader extends BaseAsyncTask<Void, Void, Void> {
        private final List<String> pages;
        private final Context context;
        private final String orderId;

        LivePagesUploader(List<String> pages, Context context, String orderId) {
            this.pages = pages;
            this.context = context;
            this.orderId = orderId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each page gets its list position as picIdx and starts at attempt 0. The loop only
            // queues requests and does not wait for one page's answer before the next.
            for (int i = 0; i < pages.size(); i++) {
                uploadLivePage(context, orderId, pages.get(i), i, 0);
            }
            return null;
        }
    }

    /**
     * Hears the upload of one page; a refused or failed upload asks for the page again.
     */
    static class LivePageUploadListener implements Response.Listener<LiveImgUploadResult>, Response.ErrorListener {
        private final String picPath;
        private final UploadIndexCallback callback;

        LivePageUploadListener(String picPath, UploadIndexCallback callback) {
            this.picPath = picPath;
            this.callback = callback;
        }

        @Override
        public void onResponse(LiveImgUploadResult result) {
            // A null result, or one whose isSuccess is false, counts as a failure just like a
            // network error; the success path only logs the returned image URL.
            if (result != null && result.isSuccess()) {
                LiveLog.e("page uploaded: " + picPath + " -> " + result.getImgUrl());
            } else {
                callback.onPageUploaded(0);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LiveLog.e("page upload failed: " + picPath + ", " + error);
            callback.onPageUploaded(0);
        }
    }
}
