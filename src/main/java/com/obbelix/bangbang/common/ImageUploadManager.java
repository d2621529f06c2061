/*
 * Uploads a local image to one of two server endpoints and reports each outcome through in-app
 * broadcasts: a search upload whose result is written to the feed database, or an image added to a
 * live order. Both public entry points build the same parameter map with buildUploadParams, then
 * hand a multipart request to ObbelixWebLoader, whose callback object gets start, progress,
 * response and exception calls. All state sits in static maps keyed by task id. uploadStartTimes
 * doubles as the in-progress flag read by isUploading, while prepareTimes and uploadDurations feed
 * timing events. A caller that sets pendingStartTime before uploadSearchImage gets a preparation
 * time logged for that upload only.
 */
package com.obbelix.bangbang.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obbelix.bangbang.comm.model.FeedAnswer;
import com.obbelix.bangbang.comm.model.FeedDetail;
import com.obbelix.bangbang.comm.model.FeedSearchResult;
import com.obbelix.bangbang.comm.model.LiveImgUploadResult;
import com.obbelix.bangbang.comm.model.UploadImageTask;
import com.obbelix.bangbang.comm.utils.CacheStoreUtil;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.db.FeedDBHelper;
import com.obbelix.bangbang.db.UploadTaskDBHelper;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.DateUtil;
import com.obbelix.comm.EncryptUtil;
import com.obbelix.comm.StringUtil;
import com.obbelix.bangbang.event.UserEvent;
import com.obbelix.bangbang.event.UserEventHandler;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixUploadResponse;
import com.obbelix.live.LiveLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * 图片上传管理类
 * 
 */
public class ImageUploadManager {
    private static final String logTag = ImageUploadManager.class.getSimpleName();

    // 上传开始时间
    private static HashMap<String, Long> uploadStartTimes = new HashMap<String, Long>();
    // 成功搜索到题目的时间
    private static HashMap<String, Long> answerFoundTimes = new HashMap<String, Long>();
    // 准备上传时的时间
    public static long pendingStartTime;
    // 准备时长
    private static HashMap<String, Long> prepareTimes = new HashMap<String, Long>();
    // 上传时长
    private static HashMap<String, Long> uploadDurations = new HashMap<String, Long>();

    /**
     * Returns the time in milliseconds when answers were found, or 0 if none was recorded. Entries
     * are written by the search result handler under the result's fid, not the local task id, and
     * are cleared only by removeAnswerFoundTime.
     */
    public static long getAnswerFoundTime(String taskId) {
        return answerFoundTimes.containsKey(taskId) ? answerFoundTimes.get(taskId) : 0;
    }

    /**
     * Builds the form fields shared by both upload kinds: uid, photoType (empty string when
     * absent), beginUploadTime, orderId when the task carries a liveOrderId, dna and token. The
     * result is a new HashMap that the caller may add to.
     */
    private static HashMap<String, String> buildUploadParams(final Context ctx, final UploadImageTask task, final long beginUploadTime) {
        Map<String, String> params = task.getParams();
        String uid = UserManager.getCurUserId();
        String photoType = params.get("photoType");
        String liveOrderId = params.get("liveOrderId");
        String imgPath = task.getImagePath();// 本地图片地址

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("uid", uid);
        paramMap.put("photoType", photoType == null ? "" : photoType);
        paramMap.put("beginUploadTime", String.valueOf(beginUploadTime));
        if (liveOrderId != null) {
            paramMap.put("orderId", liveOrderId);
        }
        if (imgPath != null) {
            // The SHA-1 of the whole file's bytes goes in as imgsign, so it is present when the
            // token is derived below. Any read or hash failure is only printed, and the map goes
            // on without imgsign.
            try {
                byte[] rawImage = FileUtils.readFileToByteArray(new File(imgPath));
                paramMap.put("imgsign", EncryptUtil.encryptSHA1(rawImage));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String dna = DeviceIdUtil.getDna(ctx);
        if (dna != null) {
            paramMap.put("dna", dna);
        }

        // getToken receives the map as built so far, so every field above, including imgsign, is
        // in it at this point. A null token simply leaves the field out.
        String token = DeviceIdUtil.getToken(paramMap);
        if (token != null) {
            paramMap.put("token", token);
        }
        
        // imgsign is dropped after the token is computed, so it is never sent as a field of its
        // own.
        paramMap.remove("imgsign");
        return paramMap;
    }

    /**
     * 开始上传
     */
    public static void uploadSearchImage(Context ctx, UploadImageTask task) {
        // A task whose id is already in uploadStartTimes is ignored. That key is added only when
        // the loader calls onStart and removed when a response or exception arrives. The
        // application context is passed on, and it is the one the callbacks later use to send
        // broadcasts.
        if (!isUploading(task.getTaskId())) {
            long beginUploadTime = DateUtil.getCurObbelixTime();
            startSearchUpload(ctx.getApplicationContext(), task, beginUploadTime);
        }
    }

    /**
     * 发送图片上传失败广播
     */
    public static void sendImageFailedBroadcast(Context ctx, String taskId, String errorMsg) {
        // Puts the task id in both the task-id and new-id extras. The action differs from the feed
        // failure action that startSearchUpload sends on an exception.
        Intent intent = new Intent("com.obbelix.bangbang.broadcast.live_feed_image_failed");
        intent.putExtra("upload_task_id", taskId);
        intent.putExtra("upload_new_id", taskId);
        intent.putExtra("upload_error_msg", errorMsg);
        sendLocalBroadcast(ctx, intent);
    }

    /**
     * LocalBroadcastManager 发送广播
     */
    private static void sendLocalBroadcast(Context context, Intent intent) {
        // Broadcasts stay inside the app process through the support LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 直播追加图片上传
     */
    public static void uploadLiveImage(Context ctx, UploadImageTask task) {
        // Unlike the search path, the caller's context is passed on as given; the same in-progress
        // check applies.
        if (!isUploading(task.getTaskId())) {
            startLiveUpload(ctx, task, DateUtil.getCurObbelixTime());
        }
    }

    /**
     * 搜索上传
     */
    private static void startSearchUpload(final Context context, final UploadImageTask task, long beginUploadTime) {
        final String taskId = task.getTaskId();
        // Uses the shared pendingStartTime once. If it was 1000 and the clock now reads 1350, a
        // prepare time of 350 ms is stored for this task and the field is reset to 0, so later
        // uploads record none until a caller sets it again.
        if (pendingStartTime != 0){
            prepareTimes.put(taskId, System.currentTimeMillis() - pendingStartTime);
            pendingStartTime = 0;
        }

        HashMap<String, String> paramMap = buildUploadParams(context, task, beginUploadTime);
        // res_type 1 直传; 其他 进入首页显示
        String res_type = task.getParams().get("res_type");
        // Only a res_type of exactly "1" selects direct mode, where outcomes go out as live feed
        // broadcasts. Any other value, null included, takes the feed path, which writes the upload
        // task and feed tables.
        final boolean directUpload = String.valueOf(1).equals(res_type);
        String imgPath = task.getImagePath();
        HashMap<String, String> fileMap = new HashMap<String, String>();
        fileMap.put("file", imgPath);

        // Posts the params, with the image as the "file" part, to the feed_10009 endpoint. The
        // anonymous callback below captures taskId, task and directUpload.
        ObbelixWebLoader.startHttpLoader(new ObbelixRequest(ClientConfig.getFullUrl("feed_10009"), paramMap, fileMap, new ObbelixUploadResponse() {

            // 接入解析
            public void handleSearchResult(final FeedSearchResult result) {
                // Both timings are read and then both entries removed, which also clears the
                // in-progress flag. With no recorded start time, the start falls back to 0.
                long uploadStartTime = uploadStartTimes.containsKey(taskId) ? uploadStartTimes.get(taskId) : 0;
                long uploadDuration = uploadDurations.containsKey(taskId) ? uploadDurations.get(taskId) : 0;
                long resTime = System.currentTimeMillis() - uploadStartTime;
                BBLog.e(logTag, "图片搜索 耗时：" + resTime);
                uploadStartTimes.remove(taskId);
                uploadDurations.remove(taskId);

                // Timing events are sent only when a result was parsed, and the prepare event only
                // when startSearchUpload stored a prepare time for this task.
                if (result != null) {
                    long prepareTime = 0;
                    if (prepareTimes.containsKey(taskId)){
                        prepareTime = prepareTimes.get(taskId);
                        prepareTimes.remove(taskId);

                        UserEvent prepareTimeEvent = new UserEvent("search_prepare_time");
                        prepareTimeEvent.addEventArgs("v1", result.getFid());
                        prepareTimeEvent.addEventArgs("v2", String.valueOf(prepareTime));
                        UserEventHandler.addEvent(prepareTimeEvent);
                    }

                    UserEvent searchResTimeEvent = new UserEvent("search_respond_time");
                    searchResTimeEvent.addEventArgs("v1", result.getFid());
                    searchResTimeEvent.addEventArgs("v2", String.valueOf(resTime));
                    searchResTimeEvent.addEventArgs("v3", String.valueOf(uploadDuration));
                    UserEventHandler.addEvent(searchResTimeEvent);
                    // The cached local image is moved to the key given by the returned image URL.
                    if (result.getImgUrl() != null) {
                        CacheStoreUtil.moveImg(task.getImagePath(), result.getImgUrl());
                    }
                    if (directUpload) {
                        // In direct mode a result that is not successful still goes out in the
                        // success broadcast, after its message is shown as a toast, so the bean is
                        // sent either way.
                        if (!result.isSuccess()) {
                            APPUtil.showToast(result.getMsg());
                        }
                        Intent intent = new Intent("com.obbelix.bangbang.broadcast.live_feed_upload_success");
                        intent.putExtra("upload_task_id", taskId);
                        intent.putExtra("live_feed_bean", result);
                        sendLocalBroadcast(context, intent);
                    }
                    else {
                        // 删除需要上传的任务
                        UploadTaskDBHelper.getInstance().delete(taskId);
                        // Sets the status on the result. With any answers it is "21", and the
                        // found time is stored under the result fid. With no answers, a server
                        // status code of 27 or 1 is copied as the status together with the server
                        // message. Any other code gives "22" with the retry hint.
                        List<FeedAnswer> answers = result.getAnswers();
                        if (answers != null && answers.size() > 0) {
                            result.setStats("21");
                            result.setStatsDsc("已搜到题目");
                            answerFoundTimes.put(result.getFid(), System.currentTimeMillis());
                        } else {
                            if (result.getStatusCode() == 27 || result.getStatusCode() == 1) {
                                result.setStats(String.valueOf(result.getStatusCode()));
                                result.setStatsDsc(result.getMsg());
                            } else {
                                result.setStats("22");
                                result.setStatsDsc("搜索无结果，重拍试试");
                            }
                        }
                        saveSearchResult(context, taskId, result);
                    }
                }
                else {
                    // On a null response, direct mode broadcasts the failure action. The feed path
                    // saves a placeholder result with status "22", whose fid is the task id and
                    // whose image is the local path, so the feed row takes the local file as its
                    // image.
                    if (directUpload) {
                        Intent intent = new Intent("com.obbelix.bangbang.broadcast.live_feed_upload_faile");
                        intent.putExtra("upload_task_id", taskId);
                        sendLocalBroadcast(context, intent);
                    }
                    else {
                        FeedSearchResult noResult = new FeedSearchResult();
                        noResult.setFid(taskId);
                        noResult.setStats("22");
                        noResult.setStatsDsc("搜索无结果，重拍试试");
                        noResult.setImgUrl(task.getImagePath());
                        saveSearchResult(context, taskId, noResult);
                    }
                }
            }

            @Override
            public void onCancle() {

            }

            @Override
            public void onExcepetion(String errorMsg) {
                // Only uploadStartTimes is cleared here; the prepareTimes and uploadDurations
                // entries for this task stay.
                LiveLog.e("requestFeedUpload exception:" + errorMsg);
                uploadStartTimes.remove(taskId);
                if (directUpload) {
                    Intent intent = new Intent("com.obbelix.bangbang.broadcast.live_feed_upload_faile");
                    intent.putExtra("upload_task_id", taskId);
                    sendLocalBroadcast(context, intent);
                    APPUtil.showToast(errorMsg);
                }
                else {
                    // On the feed path the task is marked "-2" in the upload task table. The feed
                    // row is updated to "-2", or, if missing, a new row is saved with the local
                    // image and status "-2".
                    task.setStatus("-2"); // 修改上传任务数据库状态，上传失败
                    UploadTaskDBHelper.getInstance().update(task);
                    // 首页更新状态
                    FeedDetail feed = FeedDBHelper.getInstance().find(taskId);
                    if (feed == null) {
                        // 加入首页列表
                        feed = new FeedDetail();
                        feed.setFid(taskId);
                        feed.setImg(task.getImagePath());
                        // createTime is stored in seconds, so a clock value of 12,345,678 ms is
                        // saved as "12345".
                        feed.setCreateTime(String.valueOf(DateUtil.getCurObbelixTime() / 1000));
                        feed.setStats("-2");
                        feed.setStatsDsc("上传失败");
                        FeedDBHelper.getInstance().save(feed);
                    }
                    else {
                        feed.setStats("-2"); // 上传失败
                        feed.setStatsDsc("上传失败");
                        FeedDBHelper.getInstance().update(feed);
                    }

                    // Carries the same extras as sendImageFailedBroadcast, but under the feed
                    // failure action.
                    Intent intent = new Intent("com.obbelix.bangbang.broadcast.feed_upload_faile");
                    intent.putExtra("upload_task_id", taskId);
                    intent.putExtra("upload_new_id", taskId);
                    intent.putExtra("upload_error_msg", errorMsg);
                    sendLocalBroadcast(context, intent);
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(int progress) {
                BBLog.d(logTag, "直传上传进度：" + progress + "% taskId:" + taskId);
                // At 100 percent the upload duration is stored for the response handler to report
                // as v3. It is measured from the start time that onStart stored.
                if (progress == 100){
                    long uploadDuration = System.currentTimeMillis() - uploadStartTimes.get(taskId);
                    uploadDurations.put(taskId, uploadDuration);
                    BBLog.e(logTag, "图片上传结束 耗时：" + uploadDuration);
                }
            }

            @Override
            public void onResponse(Object obj) {
                handleSearchResult((FeedSearchResult) obj);
            }

            @Override
            public void onStart() {
                // Marks the task "-1" in memory only and records the start time, which makes
                // isUploading true from here on.
                task.setStatus("-1");
                uploadStartTimes.put(taskId, System.currentTimeMillis());
            }
        }));
    }

    /**
     * Writes a search result into the existing feed row keyed by taskId, then broadcasts
     * feed_search_success in every case. When no row exists, nothing is written and the broadcast
     * carries the result fid as it came.
     */
    private static void saveSearchResult(final Context context, final String taskId, final FeedSearchResult result) {
        FeedDetail feed = FeedDBHelper.getInstance().find(taskId);
        String fid = result.getFid();
        if (feed != null) {
            // A blank fid keeps the row's old id and image and reports taskId as the new id.
            // Otherwise the row takes the server fid and image URL, so the row's id can change
            // while the update is still addressed by taskId.
            if (StringUtil.isBlank(fid)) {
                fid = taskId;
            }
            else {
                feed.setFid(result.getFid());
                feed.setImg(result.getImgUrl());
            }
            feed.setStats(result.getStats());
            feed.setStatsDsc(result.getStatsDsc());
            feed.setDomain(result.getDomain());
            feed.setAnswers(result.getAnswers());
            feed.setLiveAble(result.isLiveAble());
            feed.setNeedUpload(false);
            feed.setClzcLiterId(result.getClzcLiterId());
            feed.setClzcLiterTitle(result.getClzcLiterTitle());
            List<FeedAnswer> answers = result.getAnswers();
            // The subject comes from the first answer only; with no answers the literal
            // "subject_unknow" is stored.
            if (answers != null && answers.size() > 0) {
                feed.setSubject(answers.get(0).getSubject());
            }
            else {
                feed.setSubject("subject_unknow");
            }
            FeedDBHelper.getInstance().update(taskId, feed);
        }
        Intent intent = new Intent("com.obbelix.bangbang.broadcast.feed_search_success");
        intent.putExtra("upload_task_id", taskId);
        intent.putExtra("upload_new_id", fid);
        sendLocalBroadcast(context, intent);
    }

    /**
     * Drops the stored answer time; a missing key changes nothing.
     */
    public static void removeAnswerFoundTime(String taskId){
        if (answerFoundTimes.containsKey(taskId)){
            answerFoundTimes.remove(taskId);
        }
    }

    /**
     * 直播追加图片上传
     */
    private static void startLiveUpload(final Context context, final UploadImageTask task, final long beginUploadTime) {
        // Live uploads need a liveOrderId in the task params. Without one the method returns
        // without sending a request or any broadcast.
        final String liveOrderId = task.getParams().get("liveOrderId");
        if (liveOrderId != null) {
            HashMap<String, String> paramMap = buildUploadParams(context, task, beginUploadTime);
            String imgPath = task.getImagePath(); // 本地图片地址
            HashMap<String, String> fileMap = new HashMap<String, String>();
            fileMap.put("file", imgPath);
            // Posts to the live_10011 endpoint; buildUploadParams has already added the orderId
            // field from the same param.
            ObbelixWebLoader.startHttpLoader(new ObbelixRequest(ClientConfig.getFullUrl("live_10011"), paramMap, fileMap, new ObbelixUploadResponse() {
                // 接入解析
                public void handleLiveResult(LiveImgUploadResult result) {
                    BBLog.i(logTag, "x");
                    // The in-progress entry is removed before the outcome is handled, so the task
                    // can be submitted again whatever the result.
                    uploadStartTimes.remove(task.getTaskId());
                    String taskId = task.getTaskId();
                    if (result != null) {
                        // Only a success result deletes the stored upload task and moves the
                        // cached image to the server URL. Failures leave the task row in place and
                        // broadcast the local path as img_url.
                        if (result.isSuccess()) {
                            CacheStoreUtil.moveImg(task.getImagePath(), result.getImgUrl());
                            // 删除需要上传的任务
                            UploadTaskDBHelper.getInstance().delete(taskId);
                            // 发送成功广播
                            Intent intent = new Intent("com.obbelix.bangbang.broadcast.live_add_image_upload_success");
                            intent.putExtra("upload_task_id", taskId);
                            intent.putExtra("liveOrderId", liveOrderId);
                            intent.putExtra("img_url", result.getImgUrl());
                            sendLocalBroadcast(context, intent);
                        }
                        else {
                            APPUtil.showToast(result.getMsg());
                            LiveLog.e("orderId=" + liveOrderId + ",追加图片失败：" + result.getMsg());
                            Intent intent = new Intent("com.obbelix.bangbang.broadcast.live_add_image_upload_faile");
                            intent.putExtra("upload_task_id", taskId);
                            intent.putExtra("liveOrderId", liveOrderId);
                            intent.putExtra("img_url", task.getImagePath());
                            sendLocalBroadcast(context, intent);
                        }
                    }
                    else {
                        LiveLog.e("orderId=" + liveOrderId + ",追加图片失败：response is null");
                        Intent intent = new Intent("com.obbelix.bangbang.broadcast.live_add_image_upload_faile");
                        intent.putExtra("upload_task_id", taskId);
                        intent.putExtra("liveOrderId", liveOrderId);
                        intent.putExtra("img_url", task.getImagePath());
                        sendLocalBroadcast(context, intent);
                    }
                }

                @Override
                public void onCancle() {

                }

                @Override
                public void onExcepetion(String errorMsg) {
                    // An exception shows its message as a toast and broadcasts the same failure
                    // action and extras as a failed response.
                    uploadStartTimes.remove(task.getTaskId());
                    APPUtil.showToast(errorMsg);
                    LiveLog.e("orderId=" + liveOrderId + ",追加图片失败：" + errorMsg);
                    Intent intent = new Intent("com.obbelix.bangbang.broadcast.live_add_image_upload_faile");
                    intent.putExtra("upload_task_id", task.getTaskId());
                    intent.putExtra("img_url", task.getImagePath());
                    intent.putExtra("liveOrderId", liveOrderId);
                    sendLocalBroadcast(context, intent);
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onProgress(int progress) {
                    BBLog.d(logTag, "直传上传进度：" + progress + "%  " + " taskId:" + task.getTaskId());
                    // Each progress callback is forwarded as its own broadcast carrying the
                    // percentage, while the search path only logs progress.
                    Intent intent = new Intent("com.obbelix.bangbang.broadcast.live_add_image_upload_progress");
                    intent.putExtra("upload_progress", progress);
                    intent.putExtra("upload_task_id", task.getTaskId());
                    intent.putExtra("liveOrderId", liveOrderId);
                    sendLocalBroadcast(context, intent);
                }

                @Override
                public void onResponse(Object obj) {
                    handleLiveResult((LiveImgUploadResult) obj);
                }

                @Override
                public void onStart() {
                    task.setStatus("-1");
                    // The start time is set only if absent, so an entry that already exists keeps
                    // its earlier value.
                    if (!uploadStartTimes.containsKey(task.getTaskId())) {
                        uploadStartTimes.put(task.getTaskId(), System.currentTimeMillis());
                    }
                }
            }));
        }
    }

    /**
     * True from the loader's onStart until a response or exception handler removes the entry. A
     * task that has been submitted but not yet started reads as not uploading.
     */
    public static boolean isUploading(String taskId) {
        return uploadStartTimes.containsKey(taskId);
    }
}
