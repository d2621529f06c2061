package com.obbelix.bangbang.model;

/**
 * 直播相关配置
 *
 */
public class LiveConfigBean extends BBObject {

	private static final long serialVersionUID = 1986839981430885678L;
	private boolean isFirstOrder; // 是否是首次下单用户,false-不是，true-是
	/**
	 * Held as a boolean although the note speaks of 0 and 1; true matches the 1 case.
	 */
	private boolean isOpenNextOrder; // 0:上一个未点评就不能下单;1:上一个未点评服务费返回,也能下单
	private boolean isOpen; // 直播入口是否开放
	private boolean isFirstFree; // 是否首次免费直播
	private boolean isBanned; // 是否禁上提问
	private boolean isHint; // 首面显示解题满意率
	private String dialogInfo;
	private int balance; // 直播账户余额
	private int score; // 帮帮值
	/**
	 * Taken as received; this class never recomputes it from balance and coupons.
	 */
	private int availableBalance; // 可使用余额(直播账户余额+当前可使用优惠券总额)
	
	public boolean isFirstOrder() {
		return isFirstOrder;
	}
	public boolean isOpenNextOrder() {
		return isOpenNextOrder;
	}
	public boolean isOpen() {
		return isOpen;
	}
	public boolean isFirstFree() {
		return isFirstFree;
	}
	public int getBalance() {
		return balance;
	}
	public int getScore() {
		return score;
	}
	public int getAvailableBalance() {
		return availableBalance;
	}
	public boolean isBanned() {
		return isBanned;
	}
	public boolean isHint() {
		return isHint;
	}
	/** The live dialog's "title|message|button[|button]" text. */
	public String getDialogInfo() {
		return dialogInfo;
	}

	/**
	 * Live can start when the account has balance to spend or the first one is free; else the
	 * user is sent to buy classes.
	 */
	public boolean canStartLive() {
		return availableBalance > 0 || isFirstFree;
	}
	
}
