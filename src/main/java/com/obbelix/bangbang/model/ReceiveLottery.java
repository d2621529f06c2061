/*
 * Lottery claim result with a type code, a title and a value; only the title and value have
 * getters.
 */
package com.obbelix.bangbang.model;

/**
 * 模型用于领取抽奖返回的数据结构
 *
 */

public class ReceiveLottery extends BBObject {
	private static final long serialVersionUID = -1805952962795226393L;
	
	/**
	 * 1-无活动 2-红包 3-赠送时长 4-赠送帮帮值 5-暂无中奖资格
	 * 类型为:1和5只需要提示用户即可，为2、3、4类型界面展示用户中奖信息
	 */
	private int type;
	
	private String title;
	
	private String value;
	
	public String getValue() {
		return value;
	}
	
	public String getTitle() {
		return title;
	}

}
