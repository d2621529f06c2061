/*
 * Wraps the purchase record list; getList returns it as stored, which is null if none was set.
 */
package com.obbelix.bangbang.model;

import java.util.List;

public class PurchaseRecordListBean extends BBObject {
	
	private static final long serialVersionUID = -1893809991318602993L;
	
	private List<PurchaseRecordListItemBean> list; // 购买记录列表集合
	
	public List<PurchaseRecordListItemBean> getList() {
		return list;
	}
	
}
