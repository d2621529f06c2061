/*
 * Models one live feed entry as a data holder that can be passed as an Android Parcelable or
 * through Java serialization. Its nested CommentInfo, MonthCard, PeriodCard and ActivityGoods
 * types support both paths as well. A Parcel round trip has two halves. writeToParcel writes each
 * field in a fixed order. CREATOR then hands the Parcel to the protected constructor, which reads
 * the fields back in that same order, while nested objects go through their own CREATOR fields.
 * The only derived value is liveImageList, which getLiveImageList builds on first use from
 * userImgList and fid when nothing has set it.
 */
package com.obbelix.bangbang.comm.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both Parcelable and Serializable, so an instance can go into a Bundle or Intent
 * either way. The Parcel path uses the explicit field order in writeToParcel, while Java
 * serialization walks every non-transient field, nested objects included, without that code.
 */
public class LiveFeedResponse implements Parcelable, Serializable {
    /**
     * Also read and written through getOrderId and setOrderId, and copied into each LiveImage that
     * getLiveImageList builds. A later change here does not reach images that were already built.
     */
    private String fid;

    private List<String> teacherImgList;

    private String createTime;

    private boolean free;

    private boolean firstFree;

    private int status;

    private int section;

    private int reason;

    /**
     * Source list for getLiveImageList, which reads it only while liveImageList is still null.
     */
    private List<String> userImgList;

    /**
     * Null means not built yet. getLiveImageList fills it on the first call and then returns that
     * same list instance on every later call.
     */
    private List<LiveImage> liveImageList;

    private String question;

    private int timeExplain;

    private String tid;

    private int scoreNum;

    private boolean complained;

    private CommentInfo commentInfo;

    /**
     * Parceled with writeSerializable rather than as a Parcelable, so it goes through Java
     * serialization even inside a Parcel.
     */
    private CardCouponsBean.CardCouponBean ticketInfo;

    private MonthCard monthCard;

    private PeriodCard periodCard;

    private String subject;         //学科
    private String liveHistoryUrl;//直播回放

    private ShareListBean shareList;    //直播结束分享

    public ShareListBean getShareList() {
        return shareList;
    }

    public void setShareList(ShareListBean shareList) {
        this.shareList = shareList;
    }

    /**
     * Declared here among the accessors but parceled between periodCard and subject, so its Parcel
     * position follows writeToParcel, not this declaration.
     */
    private ActivityGoods goodInfo;    //直播听课活动购买信息

    public ActivityGoods getGoodInfo() {
        return goodInfo;
    }

    public void setGoodInfo(ActivityGoods goodInfo) {
        this.goodInfo = goodInfo;
    }


    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isFree() {
        return free;
    }

    /**
     * Named setIsFree, not setFree, though it writes the field that isFree reads; setIsFirstFree
     * follows the same pattern.
     */
    public void setIsFree(boolean free) {
        this.free = free;
    }

    public boolean isFirstFree() {
        return firstFree;
    }

    public void setIsFirstFree(boolean firstFree) {
        this.firstFree = firstFree;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public List<String> getUserImgList() {
        return userImgList;
    }

    public void setUserImgList(List<String> useImgList) {
        this.userImgList = useImgList;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getTimeExplain() {
        return timeExplain;
    }

    public void setTimeExplain(int timeExplain) {
        this.timeExplain = timeExplain;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public int getScoreNum() {
        return scoreNum;
    }

    public void setScoreNum(int scoreNum) {
        this.scoreNum = scoreNum;
    }

    public boolean isComplained() {
        return complained;
    }


    /**
     * Boxed-parameter overload that writes the same field as setIsComplaint. isComplained and
     * isComplaint both return that field, so they always agree.
     */
    public void setComplained(Boolean complained) {
        this.complained = complained;
    }

    public void setIsComplaint(boolean complaint) {
        this.complained = complaint;
    }

    public boolean isComplaint() {
        return complained;
    }

    public CommentInfo getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(CommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    public CardCouponsBean.CardCouponBean getTicketInfo() {
        return ticketInfo;
    }

    public void setTicketInfo(CardCouponsBean.CardCouponBean ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    public List<String> getTeacherImgList() {
        return teacherImgList;
    }

    public void setTeacherImgList(List<String> teacherImgList) {
        this.teacherImgList = teacherImgList;
    }

    public MonthCard getMonthCard() {
        return monthCard;
    }

    public void setMonthCard(MonthCard monthCard) {
        this.monthCard = monthCard;
    }

    public PeriodCard getPeriodCard() {
        return periodCard;
    }

    public void setPeriodCard(PeriodCard periodCard) {
        this.periodCard = periodCard;
    }

    /**
     * Builds the list lazily. When liveImageList is null, it creates one LiveImage per userImgList
     * entry, each of type QUESTION_TYPE_IMG, with this fid, that path and status UPLOAD_SUCCESS.
     * For example, fid "f1" with userImgList ["a", "b"] gives two images with paths a and b. Once
     * the list is built, later changes to userImgList or fid are not reflected;
     * setLiveImageList(null) makes the next call build it again.
     */
    public List<LiveImage> getLiveImageList() {
        if (liveImageList == null) {
            liveImageList = new ArrayList<LiveImage>();
            for (String img : getUserImgList())
                liveImageList.add(new LiveImage(getFid(), img, LiveImage.UPLOAD_SUCCESS));
        }
        return liveImageList;
    }

    public void setLiveImageList(List<LiveImage> liveImageList) {
        this.liveImageList = liveImageList;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getLiveHistoryUrl() {
        return liveHistoryUrl;
    }

    public void setLiveHistoryUrl(String liveHistoryUrl) {
        this.liveHistoryUrl = liveHistoryUrl;
    }

    /**
     * Alias for fid: setOrderId and setFid write the same field, and getOrderId returns what
     * getFid returns.
     */
    public void setOrderId(String orderId) {
        this.fid = orderId;
    }

    public String getOrderId() {
        return fid;
    }


    public LiveFeedResponse() {
    }

    @Override
    public String toString() {
        // Shows only fid, so two entries with the same fid print the same text whatever their
        // other fields hold.
        return "fid :" + getFid();
    }


    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format, and the Parcel constructor reads the values
        // back in exactly this sequence. A field added, removed or moved here must change there at
        // the same position, or every later value is read from the wrong place.
        dest.writeString(this.fid);
        dest.writeString(this.createTime);
        // Booleans are written as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (this.free ? 1 : 0));
        dest.writeByte((byte) (this.firstFree ? 1 : 0));
        dest.writeInt(this.status);
        dest.writeInt(this.section);
        dest.writeInt(this.reason);
        // writeStringList keeps null apart from an empty list. createStringArrayList on the
        // reading side returns null or a new ArrayList to match.
        dest.writeStringList(this.userImgList);
        dest.writeStringList(this.teacherImgList);
        // Written as it stands. A null list comes back null, so the receiver can still build it
        // from userImgList.
        dest.writeList(this.liveImageList);
        dest.writeString(this.question);
        dest.writeInt(this.timeExplain);
        dest.writeString(this.tid);
        dest.writeInt(this.scoreNum);
        dest.writeByte((byte) (this.complained ? 1 : 0));
        // writeParcelable also records the class name, so each nested object is rebuilt through
        // its own CREATOR. A null field is written as null and read back as null.
        dest.writeParcelable(this.commentInfo, flags);
        // ticketInfo is the only nested object sent as Serializable; the matching read casts the
        // result back to CardCouponsBean.CardCouponBean.
        dest.writeSerializable(this.ticketInfo);
        dest.writeParcelable(this.monthCard, flags);
        dest.writeParcelable(this.periodCard, flags);
        dest.writeParcelable(this.goodInfo, flags);
        dest.writeString(this.subject);
        dest.writeString(this.liveHistoryUrl);
        dest.writeParcelable(this.shareList, flags);
    }

    /**
     * Reads in the same order as writeToParcel. liveImageList stays null here when it was written
     * as null, so getLiveImageList can still build it from userImgList.
     */
    protected LiveFeedResponse(Parcel in) {
        this.fid = in.readString();
        this.createTime = in.readString();
        this.free = in.readByte() != 0;
        this.firstFree = in.readByte() != 0;
        this.status = in.readInt();
        this.section = in.readInt();
        this.reason = in.readInt();
        this.userImgList = in.createStringArrayList();
        this.teacherImgList = in.createStringArrayList();
        // Passes the class loader of LiveImage so the list's items can be recreated. The untyped
        // list is assigned directly to the field.
        this.liveImageList = in.readArrayList(LiveImage.class.getClassLoader());
        this.question = in.readString();
        this.timeExplain = in.readInt();
        this.tid = in.readString();
        this.scoreNum = in.readInt();
        this.complained = in.readByte() != 0;
        // Each nested read passes that nested class's own loader, which readParcelable needs to
        // find the class's CREATOR.
        this.commentInfo = in.readParcelable(CommentInfo.class.getClassLoader());
        this.ticketInfo = (CardCouponsBean.CardCouponBean) in.readSerializable();
        this.monthCard = in.readParcelable(MonthCard.class.getClassLoader());
        this.periodCard = in.readParcelable(PeriodCard.class.getClassLoader());
        this.goodInfo = in.readParcelable(ActivityGoods.class.getClassLoader());
        this.subject = in.readString();
        this.liveHistoryUrl = in.readString();
        this.shareList = in.readParcelable(ShareListBean.class.getClassLoader());
    }

    /**
     * Android looks up this public static field named CREATOR to unparcel the class.
     * createFromParcel passes the Parcel to the protected constructor, and newArray allocates a
     * typed array of null entries.
     */
    public static final Creator<LiveFeedResponse> CREATOR = new Creator<LiveFeedResponse>() {
        @Override
        public LiveFeedResponse createFromParcel(Parcel source) {
            return new LiveFeedResponse(source);
        }

        @Override
        public LiveFeedResponse[] newArray(int size) {
            return new LiveFeedResponse[size];
        }
    };

    /**
     * Rating attached to a feed: a list of reasons, a free-text remark, a star count and an int
     * chooseType. writeToParcel writes these in that order, and the Parcel constructor reads them
     * back in the same order.
     */
    public static class CommentInfo implements Parcelable, Serializable {
        public static int TEACHER_PREFERENCE_DEFAULT = 0;
        public static int TEACHER_PREFERENCE_CHECKED = 1;

        private List<String> reasons;

        private String remark;

        private int starNum;

        private int chooseType = 0;


        public CommentInfo() {
        }

        /**
         * Stores the given references as they are, so the reasons list is shared with the caller
         * rather than copied.
         */
        public CommentInfo(List<String> reasons, String remark, int starNum, int chooseType) {
            this.reasons = reasons;
            this.remark = remark;
            this.starNum = starNum;
            this.chooseType = chooseType;
        }

        public List<String> getReasons() {
            return reasons;
        }

        public void setReasons(List<String> reasons) {
            this.reasons = reasons;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getStarNum() {
            return starNum;
        }

        public void setStarNum(int starNum) {
            this.starNum = starNum;
        }

        public int getChooseType() {
            return chooseType;
        }

        public void setChooseType(int chooseType) {
            this.chooseType = chooseType;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order reasons, remark, starNum, chooseType must match the Parcel
            // constructor below.
            dest.writeStringList(this.reasons);
            dest.writeString(this.remark);
            dest.writeInt(this.starNum);
            dest.writeInt(this.chooseType);
        }

        protected CommentInfo(Parcel in) {
            this.reasons = in.createStringArrayList();
            this.remark = in.readString();
            this.starNum = in.readInt();
            this.chooseType = in.readInt();
        }

        public static final Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {
            @Override
            public CommentInfo createFromParcel(Parcel source) {
                return new CommentInfo(source);
            }

            @Override
            public CommentInfo[] newArray(int size) {
                return new CommentInfo[size];
            }
        };
    }

    /**
     * 月长卡
     */
    public static class MonthCard implements Parcelable, Serializable {

        /**
         * 卡天数
         */
        private int days;

        /**
         * 是否使用
         */
        private boolean used;


        public int getDays() {
            return days;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public boolean isUsed() {
            return used;
        }

        public void setUsed(boolean used) {
            this.used = used;
        }


        public MonthCard() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parceled as days, then one byte for used (1 or 0). PeriodCard has the same layout,
            // but readParcelable picks the CREATOR by the class name written with each object, so
            // the two types are not swapped.
            dest.writeInt(this.days);
            dest.writeByte((byte) (this.used ? 1 : 0));
        }

        protected MonthCard(Parcel in) {
            this.days = in.readInt();
            this.used = in.readByte() != 0;
        }

        public static final Creator<MonthCard> CREATOR = new Creator<MonthCard>() {
            @Override
            public MonthCard createFromParcel(Parcel source) {
                return new MonthCard(source);
            }

            @Override
            public MonthCard[] newArray(int size) {
                return new MonthCard[size];
            }
        };


    }

    /**
     * 周期性卡
     */
    public static class PeriodCard implements Parcelable, Serializable {
        /**
         * Same two fields and parcel layout as MonthCard, but a separate type, so the feed holds
         * the two cards independently in monthCard and periodCard.
         */
        private int days;

        private boolean used;

        public int getDays() {
            return days;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public boolean isUsed() {
            return used;
        }

        public void setUsed(boolean used) {
            this.used = used;
        }

        public PeriodCard() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.days);
            dest.writeByte((byte) (this.used ? 1 : 0));
        }

        protected PeriodCard(Parcel in) {
            this.days = in.readInt();
            this.used = in.readByte() != 0;
        }

        public static final Creator<PeriodCard> CREATOR = new Creator<PeriodCard>() {
            @Override
            public PeriodCard createFromParcel(Parcel source) {
                return new PeriodCard(source);
            }

            @Override
            public PeriodCard[] newArray(int size) {
                return new PeriodCard[size];
            }
        };

    }

    /**
     * 直播听课活动购买信息
     */
    public static class ActivityGoods implements Parcelable, Serializable {

        /**
         * 商品编号
         */
        private String goodsNo;

        /**
         * 商品名称
         */

        private String name;

        /**
         * 商品价格
         */
        private float price;

        private String activeName;

        /**
         * 图片Url
         */
        private String url;


        /**
         * Kept as the raw string; getType turns it into an int on every call.
         */
        private String typeCode;


        public ActivityGoods() {
        }

        /**
         * Reads goodsNo, name, price, activeName, url, typeCode, which is the order writeToParcel
         * uses further down; the two must change together.
         */
        protected ActivityGoods(Parcel in) {
            this.goodsNo = in.readString();
            this.name = in.readString();
            this.price = in.readFloat();
            this.activeName = in.readString();
            this.url = in.readString();
            this.typeCode = in.readString();
        }

        public static final Creator<ActivityGoods> CREATOR = new Creator<ActivityGoods>() {
            @Override
            public ActivityGoods createFromParcel(Parcel source) {
                return new ActivityGoods(source);
            }

            @Override
            public ActivityGoods[] newArray(int size) {
                return new ActivityGoods[size];
            }
        };

        public String getActiveName() {
            return activeName;
        }

        public void setActiveName(String activeName) {
            this.activeName = activeName;
        }

        public String getGoodsNo() {
            return goodsNo;
        }

        public void setGoodsNo(String goodsNo) {
            this.goodsNo = goodsNo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }


        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Parses typeCode on each call and falls back to 0. Null or empty gives 0, and "3" gives
         * 3. Text that is not a decimal int, such as "x1", makes parseInt throw
         * NumberFormatException, which is caught and leaves 0. A stored "0" therefore reads the
         * same as a missing or unparsable code.
         */
        public int getType() {
            int typeInt = 0;
            if (!TextUtils.isEmpty(typeCode)) {
                try {
                    typeInt = Integer.parseInt(typeCode);
                } catch (NumberFormatException e) {

                }
            }
            return typeInt;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.goodsNo);
            dest.writeString(this.name);
            dest.writeFloat(this.price);
            dest.writeString(this.activeName);
            dest.writeString(this.url);
            dest.writeString(this.typeCode);
        }

    }
}
