package com.obbelix.bangbang.model;

import com.obbelix.annotation.ListField;

import java.util.List;

/**
 * The name must match the phoneNoList field below.
 */
@ListField(name = "phoneNoList")
public class PhoneStatusList extends BBObject {

	private static final long serialVersionUID = 2949870762033124986L;
	
	private List<PhoneStatus> phoneNoList;
	
	public List<PhoneStatus> getPhoneNoList() {
		return phoneNoList;
	}
	
}
