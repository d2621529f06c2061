/*
 * Uploads an image task to one of two endpoints, a feed upload and a live-order image upload, and
 * relays results through local broadcasts. Each public request method first drops a task whose id
 * is a key in uploadingTasks, then builds shared form parameters through buildUploadParams and
 * hands ObbelixWebLoader a request with the image path in a file map under "file" and a callback
 * object. Static maps keyed by task id hold in-progress markers, callback times and upload
 * durations, and the static submitTime, when nonzero, is consumed by the next feed upload to
 * record an elapsed time. updateFeedDetail writes a returned search result into the stored feed
 * record and announces it.
 */
package com.obbelix.bangbang.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obbelix.bangbang.comm.model.FeedAnswer;
import com.obbelix.bangbang.comm.model.FeedDetail;
import com.obbelix.bangbang.comm.model.FeedSearchResult;
import com.obbelix.bangbang.comm.model.UploadImageTask;
import com.obbelix.bangbang.comm.utils.CacheStoreUtil;
import com.obbelix.bangbang.comm.utils.DNAUitl;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.db.FeedDetailDBHelper;
import com.obbelix.bangbang.so.SoUtil;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.DateUtil;
import com.obbelix.comm.EncryptUtil;
import com.obbelix.comm.StringUtil;
import com.obbelix.comm.ObbelixApplication;
import com.obbelix.comm.web.ObbelixWebLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class UploadHandler {

    private static final String TAG = UploadHandler.class.getSimpleName();

    public final static String EXTRA_UPLOAD = "com.obbelix.bangbang.upload.extra_upload";
    public static final String EXTRA_ACTION = "_action";
    /**
     * 在上传成功的广播中，taskId的key
     */
    public static final String UPLOAD_TASK_ID = "upload_task_id";
    /**
     * 在上传成功的广播中，fid的key
     */
    public static final String FEED_ID = "feed_id";
    /**
     * 在上传成功的广播中，上传返回结果的key
     */
    public static final String FEED_UPLOAD_RESULT = "feed_upload_result";
    /**
     * 在上传成功的广播中，付费直播Bean的key
     */
    public static final String LIVE_FEED_BEAN = "live_feed_bean";
    /**
     * 上传存储总进度的key
     */
    public static final String UPLOAD_PROGRESS = "upload_progress";
    public static final String EXTRA_TYPE = "_type";
    public static final String IMG_URL = "img_url";

    /******
     * 第一次提交上传创建feed的时间
     */
    public static long submitTime;
    /**
     * 直播订单listId
     */
    public static final String LIVE_ORDER_ID = "live_order_id";

    /**
     * 记录正在上传中的任务
     */
    static HashMap<String, Long> uploadingTasks = new HashMap<String, Long>();

    /**
     * 记录上传成功的时间
     */
    static HashMap<String, Long> feedCallbackTimes = new HashMap<String, Long>();

    /**
     * 上传耗时
     */
    static HashMap<String, Long> uploadDurations = new HashMap<String, Long>();

    /**
     * Returns 0 rather than null for an unknown task id; the containsKey check also avoids
     * unboxing a null Long.
     */
    public static long getFeedCallbackTime(String taskId) {
        if (feedCallbackTimes.containsKey(taskId)) {
            return feedCallbackTimes.get(taskId);
        }

        return 0L;
    }

    public static void removeFeedCallbackTime(String taskId) {
        if (feedCallbackTimes.containsKey(taskId)) {
            feedCallbackTimes.remove(taskId);
        }
    }

    /**
     * True only while taskId is a key in uploadingTasks; both request methods use this to ignore a
     * repeated request for the same task.
     */
    public static boolean isUploading(String taskId) {
        if (uploadingTasks.containsKey(taskId)) {
            return true;
        }

        return false;
    }

    /**
     * Local broadcasts stay inside this app's process, so receivers must register with
     * LocalBroadcastManager to get them.
     */
    static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * @title 封装上传需要的参数
     * @param uploadImageTask
     * @param beginUploadTime
     * @return
     */
    private static HashMap<String, String> buildUploadParams(Context context, UploadImageTask uploadImageTask,
                                                             long beginUploadTime) {
        // photoType and liveOrderId come from the task's own parameter map; photoType is sent as
        // "" when absent, and liveOrderId is forwarded as orderId only when present.
        Map<String, String> pMap = uploadImageTask.getParams();
        String uid = UserManager.getCurUserId();
        String photoType = pMap.get("photoType");
        String orderId = pMap.get("liveOrderId");
        String imgPath = uploadImageTask.getImagePath();

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid", uid);
        param.put("photoType", photoType == null ? "" : photoType);
        param.put("beginUploadTime", String.valueOf(beginUploadTime));
        if (orderId != null) {
            param.put("orderId", orderId);
        }

        if (imgPath != null) {
            // imgsign is the SHA-1 of the whole image file; if reading or hashing throws, the
            // stack trace is printed and the key is left out.
            try {
                param.put("imgsign", EncryptUtil.encryptSHA1(FileUtils.readFileToByteArray(new File(imgPath))));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String dna = DNAUitl.getDNA(context);
        if (dna != null) {
            param.put("dna", dna);
        }
        // At this point the map holds uid, photoType, beginUploadTime, the optional orderId,
        // imgsign and dna, so the token is computed with all of them present.
        String token = DNAUitl.getObbelixToken(param);
        if (token != null) {
            param.put("token", token);
        }
        // imgsign is removed only after the token call, so it is in the map while getObbelixToken
        // reads it but is not in the returned parameters.
        param.remove("imgsign");
        return param;
    }

    /**
     * 缓存上传图片
     *
     * @param sourceImagePath
     * @param imgUrl
     */
    public static void moveImg(String sourceImagePath, String imgUrl) {
        // The target name is the MD5 of imgUrl inside the app cache directory, so the same URL
        // always maps to the same cached file.
        String destImagePath = CacheStoreUtil.getCacheDir(ObbelixApplication.getInstance()) + "/"
                + StringUtil.md5(imgUrl);
        try {
            // An IOException from the move is caught with no action, so the method returns
            // normally whether or not the file moved.
            FileUtils.moveFile(new File(sourceImagePath), new File(destImagePath));
        } catch (IOException e) {

        }

    }

    /**
     * 上传成功后，存入数据库
     *
     * @param fsr
     */
    private static void updateFeedDetail(Context context, String taskId, FeedSearchResult fsr) {
        // The stored feed record is looked up by task id, and the update below is keyed by the
        // same task id.
        FeedDetail fd = FeedDetailDBHelper.getInstance().find(taskId);

        String fid = fsr.getFid();
        if (fd != null) {
            // With a blank server fid the broadcast uses the task id and the stored fid and image
            // stay as they were; otherwise both are replaced from the result. This fallback runs
            // only when a stored record exists; with none, the result's fid is broadcast as is.
            if (StringUtil.isBlank(fid)) {
                fid = taskId;
            } else {
                fd.setFid(fsr.getFid());
                fd.setImg(fsr.getImgUrl());
            }
            fd.setStats(fsr.getStats());
            fd.setStatsDsc(fsr.getStatsDsc());
            fd.setDomain(fsr.getDomain());
            fd.setAnswers(fsr.getAnswers());
            fd.setLiveAble(fsr.isLiveAble());
            fd.setNeedUpload(false);
            fd.setClzcLiterId(fsr.getClzcLiterId());
            fd.setClzcLiterTitle(fsr.getClzcLiterTitle());
            // 答案为空时学科记为未知
            if (fsr.getAnswers() != null && fsr.getAnswers().size() > 0) {
                // The subject is taken from the first answer only.
                FeedAnswer feedAnswer = fsr.getAnswers().get(0);
                fd.setSubject(feedAnswer.getSubject());
            } else {
                fd.setSubject("subject_unknow");
            }
            FeedDetailDBHelper.getInstance().update(taskId, fd);
        }

        // The broadcast is sent whether or not a stored record was found, carrying the task id and
        // the resolved fid.
        Intent searchSuccessIntent = new Intent("com.obbelix.bangbang.broadcast.feed_search_success");
        searchSuccessIntent.putExtra(UPLOAD_TASK_ID, taskId);
        searchSuccessIntent.putExtra(FEED_ID, fid);
        sendLocalBroadcast(context, searchSuccessIntent);
    }

    /**
     * 请求提问/改题/英语单词的上传
     *
     * @param context
     * @param uploadImageTask
     */
    public static void requestFeedUpload(Context context, UploadImageTask uploadImageTask) {
        String taskId = uploadImageTask.getTaskId();

        // A task already in uploadingTasks returns at once, with no request and no callback.
        if (isUploading(taskId)) {
            return;
        }

        long beginUploadTime = DateUtil.getCurObbelixTime();
        // The application context is passed on, so the request and its callback hold that instead
        // of the caller's context.
        doFeedUpload(context.getApplicationContext(), uploadImageTask, beginUploadTime);
    }

    private static void doFeedUpload(final Context context, final UploadImageTask uploadImageTask, long beginUploadTime) {
        final String taskId = uploadImageTask.getTaskId();

        // submitTime is read and reset to 0 here, so only the first upload after it is set records
        // a duration; e.g. submitTime 1000 ms and current time 1800 ms stores 800 for this task.
        if (submitTime != 0) {
            UploadHandler.uploadDurations.put(taskId, System.currentTimeMillis() - submitTime);
            submitTime = 0;
        }

        HashMap<String, String> paramsMap = buildUploadParams(context, uploadImageTask, beginUploadTime);
        long startTimeUpload = System.currentTimeMillis();
        Map<String, String> params = uploadImageTask.getParams();
        String source = params.get("res_type");
        // isSearch is true only when res_type is exactly the string "2"; a missing or any other
        // value gives false.
        boolean isSearch = String.valueOf(2).equals(source) ? true : false;

        HashMap<String, String> fileMap = new HashMap<String, String>();
        final String imgUrl = uploadImageTask.getImagePath();
        fileMap.put("file", imgUrl);

        // The endpoint URL is looked up through SoUtil by name, and FeedUploadCallback gets the
        // task, the search flag and the application context to handle the response.
        ObbelixWebLoader.startHttpLoader(new ObbelixRequest(SoUtil.getUrl("feed_10009"), paramsMap, fileMap,
                new FeedUploadCallback(uploadImageTask, isSearch, context)));
    }

    public static void requestUploadLiveImg(Context context, UploadImageTask uploadImageTask) {
        String taskId = uploadImageTask.getTaskId();

        // Same repeat check as requestFeedUpload; here the context is forwarded as the caller gave
        // it.
        if (isUploading(taskId)) {
            return;
        }

        long beginUploadTime = DateUtil.getCurObbelixTime();
        doLiveImageUpload(context, uploadImageTask, beginUploadTime);
    }

    private static void doLiveImageUpload(Context context, UploadImageTask uploadImageTask, long beginUploadTime) {
        final Map<String, String> params = uploadImageTask.getParams();

        String orderId = params.get("liveOrderId");
        // Without liveOrderId the method returns silently, sending no request and no broadcast.
        if (orderId == null) {
            return;
        }

        HashMap<String, String> paramsMap = buildUploadParams(context, uploadImageTask, beginUploadTime);
        String imgUrl = uploadImageTask.getImagePath();

        HashMap<String, String> fileMap = new HashMap<String, String>();
        fileMap.put("file", imgUrl);

        // LiveImageUploadCallback also receives the orderId, which buildUploadParams has already
        // added to the form parameters.
        ObbelixWebLoader.startHttpLoader(new ObbelixRequest(SoUtil.getUrl("live_10011"), paramsMap, fileMap,
                new LiveImageUploadCallback(uploadImageTask, orderId, context)));
    }

}
