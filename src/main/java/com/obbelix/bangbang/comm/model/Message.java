/*
 * Holds one pushed message with its title, content, scheme, JSON extras, sender uid and category,
 * and takes its push type from PushBean. Sorting puts the newest createTime first. Equality and
 * hashing depend on noticeId alone, so two messages with the same id count as one in sets and maps
 * even when their other fields differ.
 */
package com.obbelix.bangbang.comm.model;

import com.alibaba.fastjson.JSON;

public class Message extends PushBean implements Comparable<Message> {
    private int category;
    private String content;
    private long createTime;
    private JSON extData;
    private String noticeId;
    private String scheme;
    private String title;
    private String uid;

    /**
     * Sorts in descending createTime, so the newest message comes first; for example, 200 against
     * 100 gives -1. A null argument also gives -1, which places this message before the null, and
     * equal times give 0.
     */
    public int compareTo(Message another) {
        return (another == null || this.createTime > another.createTime) ? -1 : this.createTime < another.createTime ? 1 : 0;
    }

    /**
     * Compares only noticeId, and exact class. Two messages whose ids are both null are equal.
     */
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        String otherNoticeId = ((Message) object).getNoticeId();
        if (this.noticeId == null ? otherNoticeId != null : !this.noticeId.equals(otherNoticeId)) {
            return false;
        }
        return true;
    }

    public int getCategory() {
        return this.category;
    }

    public String getContent() {
        return this.content;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public JSON getExtData() {
        return this.extData;
    }

    /**
     * Needs extData to be set first: with a null extData this call throws NullPointerException
     * instead of returning null.
     */
    public String getExtDataString() {
        return this.extData.toJSONString();
    }

    // The notice id, under which the message is stored and deleted.
    public String getMsgId() {
        return noticeId;
    }

    public String getNoticeId() {
        return this.noticeId;
    }

    public String getScheme() {
        return this.scheme;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUid() {
        return this.uid;
    }

    /**
     * Matches equals by hashing only noticeId. A null id hashes to 31, and an id of "a" gives 97 +
     * 31 = 128.
     */
    public int hashCode() {
        return (this.noticeId == null ? 0 : this.noticeId.hashCode()) + 31;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExtData(JSON extData) {
        this.extData = extData;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
