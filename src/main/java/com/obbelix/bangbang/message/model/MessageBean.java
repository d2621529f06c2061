/*
 * Holds a pushed message plus an int status, ordered newest first by create time. A null message
 * sorts after any message.
 */
package com.obbelix.bangbang.message.model;

import com.obbelix.bangbang.push.Message;

public class MessageBean extends Message implements Comparable<Message> {

    private int status;
    
    @Override  
    public int compareTo(Message another) {  
        return (another == null || getCreateTime() > another.getCreateTime()) 
        			? -1 
        			: (getCreateTime() < another.getCreateTime() ? 1 : 0);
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
