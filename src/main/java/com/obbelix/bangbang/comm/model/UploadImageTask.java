/*
 * Image upload task that adds a local image path, a user id and a string parameter map to the base
 * UploadTask fields. It is Parcelable: writeToParcel writes the task id, type, status and create
 * time, then the path, the uid, a parameter count and the key/value pairs. The protected Parcel
 * constructor reads them back in the same order. The public key constants name entries callers put
 * in the parameter map or pass between components, and createTaskId builds a unique image file
 * name.
 */
package com.obbelix.bangbang.comm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 上传图片任务实体，区别于普通的上传任务
 */
public class UploadImageTask extends UploadTask implements Parcelable {

    public static final String UPLOAD_TASK_ID = "upload_task_id"; //本地上传图片任务ID参数

    public static final String UPLOAD_NEW_ID = "upload_new_id"; //上传完成后返回的图片ID参数
    public static final String IMG_URL = "img_url"; // 上传后返回的图片地址

    /**
     * 上传素材状态的字段标识
     */
    public static final String RES_TYPE = "res_type";
    public static final String PHOTO_TYPE = "photoType";//照片的用途
    public static final String LIVE_ORDER_ID = "liveOrderId";
    public static final String SUBJECT = "subject";
    public static final String UPLOAD_PROGRESS = "upload_progress"; //进度
    public static final String UPLOAD_ERROR_MSG = "upload_error_msg"; //错误信息

    private String imagePath;
    private String uid;
    /**
     * May be null after the no-argument or four-argument constructor; after unparcelling it is
     * always a non-null HashMap.
     */
    private Map<String,String> params;

    /**
     * Android uses this to rebuild tasks from a Parcel through the protected constructor and to
     * allocate typed arrays.
     */
    public static final Creator<UploadImageTask> CREATOR = new Creator<UploadImageTask>() {

        @Override public UploadImageTask createFromParcel(Parcel source) {
            return new UploadImageTask(source);
        }

        @Override public UploadImageTask[] newArray(int size) {
            return new UploadImageTask[size];
        }
    };

    public UploadImageTask()
    {
    }

    public UploadImageTask(String uid,String createTime, String filePath,int taskType){
        super(createTime, taskType);
        this.uid = uid;
        this.imagePath = filePath;
    }

    /**
     * The read order must match writeToParcel field for field; changing one without the other
     * shifts every later value.
     */
    protected UploadImageTask(Parcel in) {
        super.setTaskId(in.readString());
        super.setTaskType(in.readInt());
        super.setStatus(in.readString());
        super.setCreateTime(in.readLong());
        this.imagePath = in.readString();
        this.uid = in.readString();
        int paramsSize = in.readInt();
        // A task written with null params arrives with an empty map, so null does not survive the
        // round trip.
        params = new HashMap<String, String>(paramsSize);
        for (int i = 0; i < paramsSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.params.put(key, value);
        }
    }

    public UploadImageTask(String uid,String createTime, String filePath,int taskType,Map<String, String> params){
        super(createTime, taskType);
        this.uid = uid;
        this.imagePath = filePath;
        // Keeps the caller's map itself, not a copy, so later changes the caller makes to it show
        // through here.
        this.params = params;
    }
    public String getImagePath() {
        return imagePath;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getUid() {
        return uid;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(super.getTaskId());
        dest.writeInt(super.getTaskType());
        dest.writeString(super.getStatus());
        dest.writeLong(super.getCreateTime());
        dest.writeString(this.imagePath);
        dest.writeString(this.uid);
        // 未设置参数时按空参数写入
        if (this.params == null) {
            dest.writeInt(0);
            return;
        }
        // The count goes first so the reader knows how many key/value pairs to read.
        dest.writeInt(this.params.size());
        for (Map.Entry<String, String> entry : this.params.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }
    /**
     * Produces the yyyyMMdd date in the device's default time zone, a hyphen, a random UUID and
     * ".png"; the UUID keeps ids distinct even within one day.
     */
    public static String createTaskId(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String prefix =UUID.randomUUID().toString();
        String sysDate = formatter.format(new Date());
        StringBuffer taskId = new StringBuffer(sysDate).append("-").append(prefix).append(".png");
        return taskId.toString();
    }
}
