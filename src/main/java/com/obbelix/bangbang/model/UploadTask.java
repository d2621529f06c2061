/*
 * Base for upload jobs, holding a task id, a type, a status string and a creation time. Both
 * constructors start the status at waiting, "-3". After that, setStatus is the only way to change
 * it, to uploading "-1", failed "-2" or success "0". toString turns the task into JSON.
 */
package com.obbelix.bangbang.model;

import com.obbelix.bangbang.http.JsonParser;

import java.io.Serializable;

/**
 * 上传任务的抽象类
 */
public abstract class UploadTask implements Serializable {

    private static final long serialVersionUID = 5808997986540218889L;

    public final static int TYPE_IMAGE = 1;

    public final static String UPLOAD_STATUS_ING = "-1";// 上传中

    public final static String UPLOAD_STATUS_FAILE = "-2";// 上传失败

    public final static String UPLOAD_STATUS_PRE = "-3";// 等待上传

    public final static String UPLOAD_STATUS_SUCCESS = "0";// 上传成功

    // 任务UUID
    private String taskId;
    // 任务类型
    private int taskType;
    // 任务状态
    private String status;
    // 任务创建时间
    private long createTime;

    public UploadTask() {

        this.status = UPLOAD_STATUS_PRE;
    }

    public UploadTask(String taskId, int taskType) {
        this.taskId = taskId;
        this.taskType = taskType;
        this.status = UPLOAD_STATUS_PRE;
        // Milliseconds since the epoch, taken at construction; the no-argument constructor leaves
        // it at 0.
        this.createTime = System.currentTimeMillis();
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getTaskType() {
        return taskType;
    }

    public String getStatus() {
        return status;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        String jsonStr = null;
        try {
            jsonStr = JsonParser.getInstance().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null instead of any text when JSON conversion throws, so string concatenation
        // would show "null".
        return jsonStr;
    }

}
