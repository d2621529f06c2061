/*
 * Creates upload task objects for the upload queue. getTaskId makes a unique name from the current
 * date and a random UUID, and getUploadImageTash uses it when no id is given. For tasks with an
 * image path it also builds a query-style string of user, app, device and extra parameters, stored
 * on the task as its hash.
 */
package com.obbelix.bangbang.common;

import android.annotation.SuppressLint;

import com.obbelix.bangbang.model.UploadImageTask;
import com.obbelix.bangbang.so.SoUtil;
import com.obbelix.comm.AppInfoUtils;
import com.obbelix.comm.ObbelixApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

/**
 * Suppresses the lint warning for the SimpleDateFormat built with the default locale in getTaskId.
 */
@SuppressLint("SimpleDateFormat")
public class Uploader {


    /**
     * @title 生成图片名称
     * @return
     */
    public static String getTaskId() {
        // The result is an eight-digit yyyyMMdd date, a hyphen, a 36-character UUID and ".png", 49
        // characters in all.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String uuid = UUID.randomUUID().toString();
        String datestr = df.format(new Date());
        StringBuffer fileName = new StringBuffer(datestr);
        fileName.append("-").append(uuid).append(".png");
        return fileName.toString();
    }

    /**
     * 上传可在上传队列中直接执行任务对象
     *
     * @param taskId 任务ID
     * @param uid 用户ID
     * @param uploadType 上传站点类型
     * @param imgPath 上传文件路径
     * @param params 上传文件参数
     * @return
     */
    public static UploadImageTask getUploadImageTash(String taskId, String uid, String uploadType, String imgPath,
                                                     Map<String, String> params) {
        //任务ID
        if (taskId == null) {
            taskId = getTaskId();
        }
        // hash stays null when imgPath is null, so tasks without an image carry no such string.
        String hash = null;
        if (imgPath != null) {
            StringBuffer sb = new StringBuffer();
            ObbelixApplication app = ObbelixApplication.getInstance();
            // "$(etag)" and "$(fsize)" are appended as literal text; nothing in this method
            // replaces them.
            sb.append("uid=").append(uid).append("&version=").append(AppInfoUtils.getCurrentVersionCode(app))
                    .append("&platform=0").append("&channel=").append(AppInfoUtils.getChannelByMeta
                    (app)).append("&deviceId=").append(SoUtil.getDeviceId()).append("&key=")
                    .append(taskId).append("&hash=$(etag)").append("&fsize=$(fsize)");
            if (params != null && params.size() > 0) {
                Iterator<Entry<String, String>> itr = params.entrySet().iterator();
                Entry<String, String> entry;
                String key, value;
                String nt = null;
                while (itr.hasNext()) {
                    entry = itr.next();
                    key = entry.getKey();
                    value = entry.getValue();
                    // Only the value under "text" is URL-encoded as UTF-8, e.g. "a b&c" becomes
                    // "a+b%26c"; other values go in raw, in the map's iteration order.
                    if ("text".equals(key)) {
                        try {
                            nt = URLEncoder.encode(value, "UTF-8");
                        } catch (UnsupportedEncodingException e) {

                        }
                    } else {
                        nt = entry.getValue();
                    }
                    sb.append("&").append(key).append("=").append(nt);
                }
            }

            hash = sb.toString();
        }
        return new UploadImageTask(uid, taskId, imgPath, uploadType, hash, params);
    }
}
