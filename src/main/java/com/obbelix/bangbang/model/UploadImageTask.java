/*
 * An image upload job that holds the local file path, the callback address and body, the
 * uploader's id and a map of extra parameters. The string constants are names for entries such as
 * the question id, share id, subject, photo type, OCR time and order id. The full constructor
 * passes TYPE_IMAGE to UploadTask, which sets the task to waiting and stamps its creation time.
 */
package com.obbelix.bangbang.model;

import java.util.Map;

/**
 * 
 * 上传图片任务
 * 
 */
public class UploadImageTask extends UploadTask {
    private static final long serialVersionUID = -2613884349725576072L;
    private String callbackUrl;
    private String callbackBody;
    private String imagePath;
    // 清晰度检查
    public final static String BLUR_VALUE = "blur_value";

    // 题库上传时题目的ID
    public final static String AID = "aid";
    public final static String UID = "uid";
    // 社群上传时的ID
    public final static String SID = "sid";
    // 上传的科目标识
    public final static String SUBJECT = "subject";
    // 题目类型 1.手机拍照/相册上传，2.快速搜题
    public final static String PHOTO_TYPE = "photoType";
    // ocr 时间
    public final static String OCR_TIME = "ocrTime";
    // 预约班id
    public final static String LIVE_ORDER_ID = "liveOrderId";

    private String uid;

    private Map<String, String> params;

    /**
     * Leaves taskId null, taskType 0 and createTime 0. The parent's no-argument constructor only
     * sets the status to waiting.
     */
    public UploadImageTask() {
    }

    public UploadImageTask(String uid, String taskId, String imagePath,
            String callbackUrl, String callbackBody, Map<String, String> params) {
        super(taskId, TYPE_IMAGE);
        this.uid = uid;
        this.callbackUrl = callbackUrl;
        this.imagePath = imagePath;
        this.callbackBody = callbackBody;
        // The map is kept by reference, so later changes the caller makes to it show up in this
        // task.
        this.params = params;
    }

    public String getCallbackBody() {
        return callbackBody;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getUid() {
        return uid;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
