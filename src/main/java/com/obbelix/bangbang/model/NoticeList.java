/*
 * Wraps a list of push Message objects under the field notification.
 */
package com.obbelix.bangbang.model;

import com.obbelix.bangbang.push.Message;

import java.util.List;

public class NoticeList extends BBObject {
	private static final long serialVersionUID = 6278527367130895629L;
	
	private List<Message> notification;
}
