package com.obbelix.bangbang.model;

import com.obbelix.annotation.ListField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The name must match the phoneNoList field below.
 */
@ListField(name = "phoneNoList")
public class PhoneStatusList extends BBObject {

	private static final long serialVersionUID = 2949870762033124986L;
	
	private List<PhoneStatus> phoneNoList;

	private int currency;
	
	public List<PhoneStatus> getPhoneNoList() {
		return phoneNoList;
	}

	/** The user's money, sent with the statuses. */
	public int getCurrency() {
		return currency;
	}

	/** The statuses by phone number; empty when none came. */
	public Map<String, PhoneStatus> getStatusMap() {
		Map<String, PhoneStatus> statusMap = new HashMap<String, PhoneStatus>();
		if (phoneNoList != null) {
			for (PhoneStatus status : phoneNoList) {
				statusMap.put(status.getPhoneNo(), status);
			}
		}
		return statusMap;
	}
	
}
