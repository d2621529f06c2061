/*
 * Holds invite sharing data: an H5 share url and a nested model with one CommShareItem each for
 * weixin, qq and sms. Callers get the model through getShare and then ask it for the item of each
 * channel; either level may be null.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class InviteShareBean extends BBObject {

	private static final long serialVersionUID = 7473031893130099672L;
	private String shareUrl;// 邀请分享跳转h5地址
	private InviteShareModel share;

	/**
	 * @return the shareUrl
	 */
	public String getShareUrl() {
		return shareUrl;
	}

	/**
	 * @return the share
	 */
	public InviteShareModel getShare() {
		return share;
	}

	public static class InviteShareModel implements Serializable {
		private static final long serialVersionUID = -4425419778153818123L;
		/**
		 * Package-private, unlike the outer class's fields, so code in this package can read and
		 * write them directly.
		 */
		CommShareModel.CommShareItem weixin;
		CommShareModel.CommShareItem qq;
		CommShareModel.CommShareItem sms;

		public InviteShareModel() {
		}

		/**
		 * @return the weixin
		 */
		public CommShareModel.CommShareItem getWeixin() {
			return weixin;
		}

		/**
		 * @return the qq
		 */
		public CommShareModel.CommShareItem getQq() {
			return qq;
		}

		/**
		 * @return the sms
		 */
		public CommShareModel.CommShareItem getSms() {
			return sms;
		}
	}
}
