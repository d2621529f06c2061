/*
 * Holds a phone number with a status string and a money amount, plus five int invite codes running
 * from CAN_INVITE to INVITE_SUCCESS.
 */
package com.obbelix.bangbang.model;

public class PhoneStatus extends BBObject {

    public static final int CAN_INVITE = 1;
    public static final int INVITED = 2;
    public static final int REMIND_TO_FEED = 3;
    public static final int CAN_NOT_INVITE = 4;
    public static final int INVITE_SUCCESS = 5;
	private static final long serialVersionUID = 594193241984420446L;
	
	private String phoneNo;
	private String status;
	private int money;
	
	public String getPhoneNo() {
		return phoneNo;
	}
	public String getStatus() {
		return status;
	}
	public int getMoney() {
		return money;
	}
}
