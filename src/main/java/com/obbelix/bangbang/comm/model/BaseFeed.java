package com.obbelix.bangbang.comm.model;

/**
 * A row of the history lists: a photo search (type 0) or a live session (type 1).
 */
public abstract class BaseFeed extends BBObject {
    public static final int TYPE_NORMAL_FEED = 0;
    public static final int TYPE_LIVE_FEED = 1;
    public static final String SUBJECT_UNKNOWN = "subject_unknow";
    private static final long serialVersionUID = 6450275559471066512L;

    private String fid;
    private String createTime;
    protected String subject = SUBJECT_UNKNOWN;
    private String imagePath;
    private String statusText;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    /** Seconds since the epoch, as text. */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public abstract int getSubjectColor();

    public abstract String getSubjectName();

    public abstract int getType();

    @Override
    public String toString() {
        return "" + getFid();
    }
}
