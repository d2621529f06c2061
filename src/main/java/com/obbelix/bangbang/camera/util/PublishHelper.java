/*
 * Starts three publish flows: photo search, starting a live session, and adding an image to a live
 * session. Each creates an UploadImageTask of type 0, 1 or 2 with no image path, saves it, may
 * open a page, and then calls imageProcess. imageProcess blurs the bitmap through BlurTask; its
 * callback writes the file path into the stored task and dispatches upload work by task type. The
 * static liveOrderId is shared between setLiveOrderId and the live-add-image flow, and publishType
 * is only stored and read here.
 */
package com.obbelix.bangbang.camera.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.obbelix.bangbang.base.BaseFragment;
import com.obbelix.bangbang.comm.model.FeedDetail;
import com.obbelix.bangbang.comm.model.UploadImageTask;
import com.obbelix.bangbang.comm.utils.ParamHelper;
import com.obbelix.bangbang.comm.utils.UserManager;
import com.obbelix.bangbang.common.BlurTask;
import com.obbelix.bangbang.common.ImageUploadManager;
import com.obbelix.bangbang.db.FeedDBHelper;
import com.obbelix.bangbang.db.UploadTaskDBHelper;
import com.obbelix.comm.APPUtil;
import com.obbelix.comm.DateUtil;
import com.obbelix.pluginbase.corepage.core.CoreAnim;
import com.obbelix.res.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布（搜题、直播、直播加图）
 */
public class PublishHelper {

    /**
     * 直播启动
     */
    public static final int PUBLISH_TYPE_LIVE = 1;
    /**
     * 直播加图
     */
    public static final int PUBLISH_TYPE_LIVE_ADD_IMAGE = 2;
    /**
     * 搜题启动
     */
    public static final int PUBLISH_TYPE_SERACH = 0;

    /**
     * 直播ID
     */
    private static String liveOrderId;
    /**
     * 发布类型
     */
    private static int publishType = -1;

    /**
     * 图片添加后处理
     *
     * @param image      预览图
     * @param taskId     任务ID
     */
    public static void imageProcess(final Context context, Bitmap image, final String taskId) {
        // On a usable file the task is updated by id; otherwise the feed record with this id is
        // deleted and, when a context is present, a failure broadcast carries the task id.
        new BlurTask(new BlurTask.BlurCallback() {

            @Override
            public void preCallback() {

            }

            @Override
            public void blurCallback(File file) {
                if (file != null && file.exists()) {
                    // 更新任务
                    updateUploadTask(context, file.getAbsolutePath(), taskId);
                } else {
                    // 生成图片失败
                    FeedDBHelper.getInstance().delete(taskId); // 组装数据失败, 数据库中删除
                    if (context != null) {
                        String failMsg = context.getString(R.string.tips_image_blur_fail);
                        ImageUploadManager.sendImageFailedBroadcast(context, taskId, failMsg);
                    }
                }
            }
        }).executeMultiThread(image);
    }

    /**
     * 更新上传任务
     *
     * @param imagePath 图片地址
     */
    private static void updateUploadTask(Context context, String imagePath, String taskkd) {
        // The task is looked up again by id, so the row saved by the caller must exist by the time
        // the blur callback fires; if it is missing, a toast is shown and nothing is uploaded.
        UploadImageTask task = UploadTaskDBHelper.getInstance().find(taskkd);
        if (task == null) {
            APPUtil.showToast("上传数据丢失");
            return;
        }
        // The path is persisted before dispatch so the upload code reads a task that already has
        // its image.
        task.setImagePath(imagePath);
        UploadTaskDBHelper.getInstance().update(task);
        if (task == null) {
            return;
        }
        // Type 0 writes the path into the placeholder feed and, with no break, continues into case
        // 1, so search tasks also go through uploadSearchImage. Type 2 saves again, sends a local
        // broadcast with the task id and the current liveOrderId, and then uploads. Any other type
        // only gets its path saved.
        switch (task.getTaskType()) {
            case 0: {
                FeedDetail detail = FeedDBHelper.getInstance().find(taskkd);
                if (detail != null) {
                    detail.setImagePath(imagePath);
                    FeedDBHelper.getInstance().update(detail);
                }
            }
            case 1:
                ImageUploadManager.uploadSearchImage(context, task);
                break;
            case 2:
                UploadTaskDBHelper.getInstance().update(task);
                Intent broadIntent = new Intent("com.obbelix.bangbang.broadcast.live_add_image_upload_ing");
                broadIntent.putExtra("upload_task_id", task.getTaskId());
                broadIntent.putExtra("liveOrderId", liveOrderId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadIntent);
                ImageUploadManager.uploadLiveImage(context, task);
                break;
        }
    }

    /**
     * 获取发布类型
     */
    public static int getPublishType() {
        return publishType;
    }

    public static void setPublishType(int publishType) {
        PublishHelper.publishType = publishType;
    }

    public static void setLiveOrderId(String liveOrderId) {
        PublishHelper.liveOrderId = liveOrderId;
    }

    /**
     * 启动直播并且加图
     */
    public static void toLiveAddImage(Context context, Bitmap bitmap, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        // Writes into the caller's map when one is passed, so the live order id set earlier
        // travels with the task; it is null if setLiveOrderId was never called.
        params.put("liveOrderId", liveOrderId);
        final String taskId = UploadImageTask.createTaskId();
        String customerId = UserManager.getCurUserId();
        UploadImageTask task = new UploadImageTask(customerId, taskId, null,
                2, params);
        UploadTaskDBHelper.getInstance().save(task);
        imageProcess(context, bitmap, taskId);
    }

    /**
     * 直播启动
     */
    public static void toLive(final BaseFragment fragment, final Bitmap bitmap, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        final String taskId = UploadImageTask.createTaskId();
        String customerId = UserManager.getCurUserId();
        // Type 1 task. LiveFragment is opened with src 4 and the task id before the blur finishes,
        // so the page first sees the task without an image path.
        UploadImageTask task = new UploadImageTask(customerId, taskId, null,
                1, params);
        UploadTaskDBHelper.getInstance().save(task);
        Bundle bundle = new Bundle();
        bundle.putInt("src", 4);
        bundle.putSerializable("upload_id", taskId);
        fragment.openPage("LiveFragment", bundle,
                CoreAnim.slide, true, true);

        imageProcess(fragment.getContext(), bitmap, taskId);
    }

    /**
     * 搜题启动
     *
     * @param cropRect   搜题框框裁剪系数
     */
    public static void toSearch(final BaseFragment fragment, Bitmap bitmap, Map<String, String> params, RectF cropRect, int cameraType) {
        if (params == null) {
            params = new HashMap<String, String>();
        }

        // Type 0 task, plus a placeholder feed whose id is the task id, so updateUploadTask can
        // later find and update the same feed.
        final String taskId = UploadImageTask.createTaskId();
        String customerId = UserManager.getCurUserId();
        UploadImageTask task = new UploadImageTask(customerId, taskId, null,
                0, params);
        UploadTaskDBHelper.getInstance().save(task);
        // create a feed and save to db and refresh feed list.
        FeedDetail feed = new FeedDetail();
        // Creation time is stored in seconds, converted from milliseconds.
        feed.setCreateTime(String.valueOf(DateUtil.getCurObbelixTime() / 1000));
        feed.setFid(task.getTaskId());// create a false feed id.
        // The task has no image path yet, so the feed starts without one until the blur callback
        // fills it in.
        feed.setImg(task.getImagePath());
        feed.setStats(task.getStatus());
        feed.setStatsDsc(fragment.getContext().getResources().getString(R.string.upload_status_pre));
        feed.setNeedUpload(true);
        FeedDBHelper.getInstance().save(feed);

        // create extras for starting the search result page.
        Map<String, Object> extras = ParamHelper.acquireParamsReceiver("com.obbelix.bangbang.feed.ui.FeedSearchResultFragment");
        // The bitmap goes through the ParamHelper map for the result page rather than in the
        // bundle.
        extras.put("feed_img_bmp", bitmap);

        Bundle bundle = new Bundle();
        // The crop fractions are only added when a rectangle is given, under the keys as written.
        if (cropRect != null) {
            bundle.putFloat("img_left", cropRect.left);
            bundle.putFloat("img_right", cropRect.right);
            bundle.putFloat("img_top", cropRect.top);
            bundle.putFloat("img_buttom", cropRect.bottom);
        }
        bundle.putInt("img_orient", cameraType);
        bundle.putString("feed_id", task.getTaskId());
        fragment.gotoPage("FeedSearchResultFragment", bundle, CoreAnim.none, true);
        // The blur and upload start after navigation, so the result page opens while the task is
        // still waiting for its image.
        imageProcess(fragment.getContext(), bitmap, taskId);
    }
}
