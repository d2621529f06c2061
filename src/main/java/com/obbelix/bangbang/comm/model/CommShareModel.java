/*
 * Describes content for a generic share action: a source type and a list of share items, each with
 * title, content, image URL, page URLs and a remark. Items sort by ascending priority.
 * setShareType copies the type's type field into priority, so choosing a type also sets the item's
 * place in that order unless setPriority is called afterwards.
 */
package com.obbelix.bangbang.comm.model;

import com.obbelix.bangbang.share.model.ShareType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Model
 * 用于通用分享功能
 */
public class CommShareModel implements Serializable{
    /**
     *  分享来源类型
     */
    private int srcType;

    /**
     * Null until addShareItem or setShareList is called, so getShareList can return null.
     */
    private List<CommShareItem> shareList;

    /**
     * 添加分享项
     * @param item
     */
    public void addShareItem(CommShareItem item) {
        // Creates the list on first use so callers can add items without setting a list first.
        if(shareList == null) {
            shareList = new ArrayList<CommShareItem>();
        }
        shareList.add(item);
    }

    public List<CommShareItem> getShareList() {
        return shareList;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setShareList(List<CommShareItem> shareList) {
        this.shareList = shareList;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    /**
     * 分享详情
     */
    public static class CommShareItem implements Serializable,Comparable<CommShareItem> {
        /**
         * 分享类型
         */
        private ShareType shareType = null;

        /**
         * 标题
         */
        private String title;

        /**
         * 分享内容
         */
        private String content;

        /**
         * 分享图片url
         */
        private String imgUrl;

        /**
         * 分享页面url
         */
        private String shareUrl;

        private String shareUrlAli;

        private String shareUrlWeixin;

        /**
         * 分享感言前缀
         */
        private String remark;
        /**
         * 优先级
         */
        private int priority = 100;

        public CommShareItem() {
        }

        /**
         * Copies only the text and URL fields. The copy keeps shareType null and priority 100
         * until setShareType or setPriority is called.
         */
        public CommShareItem(CommShareItem item) {
            this.title = item.getTitle();
            this.content = item.getContent();
            this.imgUrl = item.getImgUrl();
            this.shareUrl = item.getShareUrl();
            this.shareUrlAli = item.getShareUrlAli();
            this.shareUrlWeixin = item.getShareUrlWeixin();
            this.remark = item.getRemark();
        }
        public String getContent() {
            return content;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getPriority() {
            return priority;
        }

        public String getRemark() {
            return remark;
        }

        public ShareType getShareType() {
            return shareType;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public String getShareUrlAli() {
            return shareUrlAli;
        }

        public String getShareUrlWeixin() {
            return shareUrlWeixin;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setShareType(ShareType type) {
            this.shareType = type;
            // Reads the type's field, so type must be non-null. Any priority set before this call
            // is overwritten.
            this.priority = shareType.type;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public void setShareUrlAli(String shareUrlAli) {
            this.shareUrlAli = shareUrlAli;
        }

        public void setShareUrlWeixin(String shareUrlWeixin) {
            this.shareUrlWeixin = shareUrlWeixin;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int compareTo(CommShareItem item) {
            // A null argument returns -1, so this item sorts before null.
            if(item == null){
                return -1;
            }
            // Ascending order: priority 1 against 3 gives -2, so priority 1 comes first. An item
            // whose type was never set keeps 100 and sorts after lower values.
            return priority - item.getPriority();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            CommShareItem other = (CommShareItem)obj;
            // Two distinct items are equal only when title, content and imgUrl are all non-null on
            // this item and match. URLs, remark, type and priority are ignored, and two items with
            // null titles are not equal.
            if(this.title == null || !this.title.equals(other.getTitle()) || this.content == null || !this.content.equals(other.getContent()) || this.imgUrl == null || !this.imgUrl.equals(other.getImgUrl())) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Uses only title, which equals also compares, so equal items always hash alike.
            result = prime * result + ((title == null) ? 0 : title.hashCode());
            return result;
        }
    }
}
