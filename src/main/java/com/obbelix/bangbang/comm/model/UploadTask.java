/*
 * Base for upload jobs, holding a task id, a task type, a creation time and a status string. The
 * status is one of the UPLOAD_STATUS_ strings, and both constructors start it at
 * UPLOAD_STATUS_PRE. Subclasses add their own data; toString renders the whole object as JSON.
 */
package com.obbelix.bangbang.comm.model;

import com.obbelix.comm.BBLog;
import com.obbelix.comm.json.JSONToBeanHandler;

import java.io.Serializable;

public abstract class UploadTask implements Serializable {
    /**
     * Status values are strings, not ints, so compare them with equals, not ==.
     */
    public static final String UPLOAD_STATUS_FAILE = "-2";
    public static final String UPLOAD_STATUS_ING = "-1";
    public static final String UPLOAD_STATUS_PRE = "-3";
    public static final String UPLOAD_STATUS_SUCCESS = "0";
    private long createTime;
    private String status;
    private String taskId;
    private int taskType;

    /**
     * Leaves taskId null, taskType 0 and createTime 0; callers must set these themselves.
     */
    public UploadTask() {
        this.status = UPLOAD_STATUS_PRE;
    }

    public UploadTask(String taskId, int taskType) {
        this.taskId = taskId;
        this.taskType = taskType;
        this.status = UPLOAD_STATUS_PRE;
        // Records the wall-clock time in milliseconds at construction.
        this.createTime = System.currentTimeMillis();
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public String getStatus() {
        return this.status;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public int getTaskType() {
        return this.taskType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    /**
     * On any exception it logs a warning under the tag "obbelix" and returns null, so string
     * concatenation then shows "null".
     */
    public String toString() {
        try {
            return JSONToBeanHandler.toJsonString(this);
        } catch (Exception e) {
            BBLog.w("obbelix", e);
            return null;
        }
    }
}
