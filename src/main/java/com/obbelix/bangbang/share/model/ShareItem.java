/*
 * A serializable record of one share entry. It holds a type code, a display title and an icon
 * resource, the link, title, text and image to share, an online flag, and an apply status with its
 * label. Only plain getters and setters act on it, and none of them derives one field from
 * another. No serialVersionUID is declared, so the default computed id applies and changes
 * whenever the fields change.
 */
package com.obbelix.bangbang.share.model;

import java.io.Serializable;

/**
 * 此类(实体类)为分享模型
 *
 */
public class ShareItem implements Serializable{
	/**
	 * 分享状态所应展示的文字
	 */
	private String applyText;

    /**
     * Four states declared as NO, SHAREED, APPLYED and FINISH. The constructor sets none of them,
     * so getApplyStatus returns null until setApplyStatus is called.
     */
    public enum ApplyStatus {
    	NO,
    	SHAREED,
    	APPLYED,
    	FINISH
    }

	/**
	 * Type code stored as a plain int; nothing here checks it against the ShareType constants.
	 */
	private int type;
    private String title;
    private int iconId;
    private ApplyStatus status;
    /**
     * Int flag passed through unchanged; no values are checked here.
     */
    private int onLine;
    private String remark;
    private String shareURL;
    private String shareTitle;
    private String shareContent;
    private String shareImg;
    
    /**
     * The argument order differs from the field order: shareTitle and shareContent come before
     * shareURL and shareImg. status, applyText and remark stay null.
     */
    public ShareItem(int type, int iconId, String title, String shareTitle, String shareContent,
            String shareURL, String shareImg, int onLine) {
        this.type = type;
        this.iconId = iconId;
        this.title = title;
        this.shareURL = shareURL;
        this.shareImg = shareImg;
        this.onLine = onLine;
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
    }

    // getter
    public ApplyStatus getApplyStatus() {
        return status;
    }

    public String getApplyText() {
    	return applyText;
    }
    
    public int getIconId() {
        return iconId;
    }

    public int getOnLine() {
        return onLine;
    }

    public String getRemark() {
        return remark;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareImg() {
        return shareImg;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareURL() {
        return shareURL;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    // setter
    public void setApplyStatus(ApplyStatus status) {
        this.status = status;
    }

    public void setApplyText(String applyText) {
    	this.applyText = applyText;
    }
    
    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setOnLine(int onLine) {
        this.onLine = onLine;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

}
