package com.obbelix.bangbang.comm.model;

/**
 * A history entry: a searched question ({@link Feed}) or a live session. The list shows each by
 * its image, status text and subject.
 */
public abstract class BaseFeed extends BBObject {
    public static final int TYPE_NORMAL_FEED = 0;
    public static final int TYPE_LIVE_FEED = 1;
    public static final String SUBJECT_UNKNOWN = "subject_unknow";
    private static final long serialVersionUID = 6450275559471066513L;
    private String createTime;
    private String fid;
    public String subject = SUBJECT_UNKNOWN;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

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

    public abstract String getImagePath();

    public abstract void setImagePath(String imagePath);

    public abstract String getStatusText();

    public abstract void setStatusText(String statusText);

    public abstract int getSubjectColor();

    public abstract String getSubjectName();

    /** {@link #TYPE_NORMAL_FEED} or {@link #TYPE_LIVE_FEED}. */
    public abstract int getType();

    @Override
    public String toString() {
        return "" + getFid();
    }
}
