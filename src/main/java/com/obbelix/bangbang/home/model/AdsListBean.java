/*
 * Maps the ads response. AdsListBean holds one AdsBean under list, which groups five slots:
 * background, sticker, dialog, ad and operation. Each slot is a ContentBean with a text, an icon
 * URL and a link. All members are plain getters and setters, and any slot stays null unless it is
 * set.
 */
package com.obbelix.bangbang.home.model;

import com.obbelix.bangbang.comm.model.BBObject;

import java.io.Serializable;

public class AdsListBean extends BBObject {

	private AdsBean list;

	public AdsBean getList() {
		return list;
	}

	public void setList(AdsBean list) {
		this.list = list;
	}

	public static class AdsBean implements Serializable{

		private ContentBean background;
		private ContentBean sticker;
		private ContentBean dialog;
		private ContentBean ad;
		/**
		 * ActivityEntryView reads this slot to build the home activity entry.
		 */
		private ContentBean operation;

		public ContentBean getAd() {
			return ad;
		}

		public ContentBean getBackground() {
			return background;
		}

		public ContentBean getDialog() {
			return dialog;
		}

		public ContentBean getOperation() {
			return operation;
		}

		public ContentBean getSticker() {
			return sticker;
		}

		public void setAd(ContentBean ad) {
			this.ad = ad;
		}

		public void setBackground(ContentBean background) {
			this.background = background;
		}

		public void setDialog(ContentBean dialog) {
			this.dialog = dialog;
		}

		public void setOperation(ContentBean operation) {
			this.operation = operation;
		}

		public void setSticker(ContentBean sticker) {
			this.sticker = sticker;
		}

	}

	/**
	 * Shared shape of every slot: the display text, the icon URL and the target link.
	 */
	public static class ContentBean implements Serializable{

		private String content;
		private String icon;
		private String link;

		public String getContent() {
			return content;
		}

		public String getIcon() {
			return icon;
		}

		public String getLink() {
			return link;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setLink(String link) {
			this.link = link;
		}
	}

}
