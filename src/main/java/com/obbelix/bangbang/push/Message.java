/*
 * Push message payload that sorts newest-first by createTime and whose equality and hash depend
 * only on noticeId. extData holds a fastjson JSON value.
 */
package com.obbelix.bangbang.push;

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

    @Override
    public int compareTo(Message another) {
        // Sorts descending: a message with createTime 200 precedes one with 100 (returns -1). A
        // null argument also yields -1, putting this message first.
        if ((another == null) || (this.createTime > another.createTime)) {
            return -1;
        }
        return this.createTime < another.createTime ? 1 : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Message other = (Message) obj;
        // Only noticeId is compared, so messages with different titles or times but the same
        // noticeId are equal, and two null ids are equal too.
        if (noticeId == null) {
            return other.getNoticeId() == null;
        }
        return noticeId.equals(other.getNoticeId());
    }

    public int getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public JSON getExtData() {
        return extData;
    }

    public String getExtDataString() {
        // Requires extData to be set; the value is rendered with fastjson's toJSONString.
        return extData.toJSONString();
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getScheme() {
        return scheme;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the single field that equals uses; a null noticeId gives 31.
        result = prime * result + ((noticeId == null) ? 0 : noticeId.hashCode());
        return result;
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
