/*
 * Adds a status int to Message and orders messages newest first by createTime.
 */
package com.obbelix.bangbang.comm.model;

public class MessageBean extends Message implements Comparable<Message> {
    private int status;

    @Override
    public int compareTo(Message another) {
        if (another == null) {
            return -1;
        }
        if (getCreateTime() > another.getCreateTime()) {
            return -1;
        } else if (getCreateTime() < another.getCreateTime()) {
            return 1;
        } else {
            return 0;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    @Override
    public String toString() {
        return "MessageBean [status=" + status + super.toString() + "]";
    }

}
