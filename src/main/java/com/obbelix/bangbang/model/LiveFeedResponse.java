/*
 * Holds one live order as sent by the server: ids, time, status and reason codes, the user's and
 * teacher's image paths, and nested coupon, month card, goods, share and comment data.
 * getLiveImageList turns the user image paths into LiveImage objects on first use and keeps them.
 * LiveFeedList reads the same fields to build LiveFeed entries. The nested static classes are
 * plain serializable holders.
 */
package com.obbelix.bangbang.model;

import com.obbelix.bangbang.comm.model.CardCouponsBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LiveFeedResponse implements Serializable {
    private static final long serialVersionUID = -5097991054217187300L;

    /**
     * Doubles as the fid of every LiveImage built from this response, and is the value toString
     * prints.
     */
    private String orderId;
    private String createTime;
    private int status;
    /**
     * Copied into LiveFeed, where only the value 211 yields the solved description.
     */
    private int reason;
    /**
     * Source for getLiveImageList; it must be non-null when that method or LiveFeedList's
     * conversion iterates it.
     */
    private List<String> userImgList;
    /**
     * Passed through to LiveFeed as its draw pages.
     */
    private List<String> teacherImgList;
    private String question;//题目题文字描述（非必填）
    private int timeExplain;//是否考点讲解后做题
    private String tid;//老师id
    private int scoreNum;//订单分值（星值或者帮帮值）
    private CardCouponsBean.CardCouponBean ticketInfo;//用户的科目优惠券信息
    private MonthCard monthCard;//帮帮月卡信息
    private ActivityGoods goodInfo; //活动商品信息
    private ShareListBean shareList; //分享的信息
    private CommentInfo commentInfo;  //评价的信息
    private boolean isComplaint; //  true:投诉  false:不是投诉
    private boolean isFree;  //本单是否免费
    private boolean isFirstFree; //是否首次下单免费
    private int section;// 是否购买直播加深版
    private String liveHistoryUrl; // 回看链接
    private String subject; // 学科
    private String title; // 标题
    /**
     * Lazily built cache from userImgList; null until getLiveImageList first runs.
     */
    private List<LiveImage> liveImageList;

    public String getOrderId() {
        return orderId;
    }

    public void setGoodInfo(ActivityGoods goodInfo) {
        this.goodInfo = goodInfo;
    }

    public void setCommentInfo(CommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    /**
     * The boxed argument is unboxed into the boolean field, so callers must pass a non-null value.
     */
    public void setComplaint(Boolean complaint) {
        isComplaint = complaint;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isFirstFree() {
        return isFirstFree;
    }

    public int getStatus() {
        return status;
    }

    public int getReason() {
        return reason;
    }

    public List<String> getUserImgList() {
        return userImgList;
    }

    /**
     * Built once from userImgList, each path becoming an image-type LiveImage with this order id
     * as fid and UPLOAD_SUCCESS status; e.g. paths [p1, p2] give two images. Later calls return
     * the same list, so changes to userImgList made afterwards are not reflected, while changes
     * made to the returned list are kept.
     */
    public List<LiveImage> getLiveImageList() {
        if (liveImageList == null) {
            liveImageList = new ArrayList<LiveImage>();
            for (String imgPath : getUserImgList()) {
                LiveImage liveImage = new LiveImage(getOrderId(), imgPath, LiveImage.UPLOAD_SUCCESS);
                liveImageList.add(liveImage);
            }
        }
        return liveImageList;
    }

    public List<String> getTeacherImgList() {
        return teacherImgList;
    }

    public String getQuestion() {
        return question;
    }

    public int getTimeExplain() {
        return timeExplain;
    }

    public String getTid() {
        return tid;
    }

    public int getScoreNum() {
        return scoreNum;
    }

    public boolean isComplaint() {
        return isComplaint;
    }

    public CommentInfo getCommentInfo() {
        return commentInfo;
    }

    public CardCouponsBean.CardCouponBean getTicketInfo() {
        return ticketInfo;
    }

    public MonthCard getMonthCard() {
        return monthCard;
    }

    public ActivityGoods getGoodInfo() {
        return goodInfo;
    }

    public String getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // Prints only the order id, e.g. "fid :123" for order id "123".
        return "fid :" + getOrderId();
    }

    /**
     * Comment left on the order: unsatisfied reasons, a free-text remark and a star rating; the
     * argument constructor stores the list reference as given.
     */
    public static class CommentInfo implements Serializable {
        private static final long serialVersionUID = -5035384051342902962L;
        private List<String> reasons;//本次点评不满意原因
        private String remark;//其他原因
        private int starNum;//评价星值。1~5星

        public CommentInfo() {
        }

        public CommentInfo(List<String> reasons, String remark, int starNum) {
            this.reasons = reasons;
            this.remark = remark;
            this.starNum = starNum;
        }

        public List<String> getReasons() {
            return reasons;
        }

        public String getRemark() {
            return remark;
        }

        public int getStarNum() {
            return starNum;
        }
    }

    /**
     * Goods item offered with the order, holding name, number, original price, activity label and
     * click link, all read-only.
     */
    public static class ActivityGoods implements Serializable {
        private static final long serialVersionUID = -7558667002578632950L;

        private String name;//商品名
        private String goodsNo;//商品编号
        private float price;//该商品的原价，单位：元
        private String activeName;//活动日期文本
        private String url;//点击链接

        public String getGoodsNo() {
            return goodsNo;
        }

        public String getName() {
            return name;
        }

        public float getPrice() {
            return price;
        }

        public String getActiveName() {
            return activeName;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Month card state: a day count and whether the card has been used.
     */
    public static class MonthCard implements Serializable {
        private static final long serialVersionUID = 3006793690480778320L;

        private int days;
        private boolean used;

        public int getDays() {
            return days;
        }

        public boolean isUsed() {
            return used;
        }
    }

    /**
     * Groups one share item per channel: QQ, WeChat, Qzone and friend circle.
     */
    public static class ShareListBean implements Serializable {
        private static final long serialVersionUID = 5479666356929607310L;

        private ShareListItem qq;
        private ShareListItem weixin;
        private ShareListItem qzone;
        private ShareListItem friendCircle;
    }

    public static class ShareListItem implements Serializable {
        private static final long serialVersionUID = 2281745162934543267L;
        // 显示名称
        private String title;
        // 分享文本
        private String content;
        // 分享图片地址
        private String imgUrl;
        // 分享地址
        private String shareUrl;

    }
}
