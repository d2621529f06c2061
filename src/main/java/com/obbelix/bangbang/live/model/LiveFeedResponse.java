/*
 * Holds one live question order: order id, student and teacher images, timing, score, complaint
 * and rating, coupon, cards, promoted goods and share data. The object travels two ways. As a
 * Parcelable, writeToParcel and the Parcel constructor must list the fields in the same order and
 * with the same types. As a Serializable, which LiveFeedDetailResponse uses, every nested object
 * it holds has to be Serializable too. getLiveImageList builds its list from userImgList the first
 * time it is asked, when none was set or parceled.
 */
package com.obbelix.bangbang.live.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obbelix.bangbang.comm.model.CardCouponsBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * subject:科目（英语／数学／化学／物理） userImgList:学生提问图片列表 timeExplain:解答时间
 * question:问题
 */
public class LiveFeedResponse implements Parcelable, Serializable {

    /**
     * fid is also exposed as the order id through getOrderId and setOrderId; both name pairs read
     * and write this one field.
     */
    private String fid;

    private String createTime;

    /**
     * Each flag is written to a Parcel as one byte, 1 for true and 0 for false, and read back by
     * testing for non-zero.
     */
    private boolean free;
    private boolean firstFree;

    private int status;

    private int section;

    private int reason;


    private List<String> userImgList;

    private List<String>    teacherImgList;
    /**
     * When null, getLiveImageList fills this from userImgList on its first call; once filled or
     * set, it is kept and returned as it is.
     */
    private List<LiveImage> liveImageList;

    private String question;
    private int    timeExplain;
    private String tid;
    private int    scoreNum;

    //投诉与分数评价
    private boolean     complained;
    private CommentInfo commentInfo;

    /**
     * Parceled with writeSerializable rather than writeParcelable, so its class must be
     * Serializable; the Parcel constructor casts it back.
     */
    private CardCouponsBean.CardCouponBean ticketInfo;

    private MonthCard  monthCard;
    private PeriodCard periodCard;

    private ActivityGoods goodInfo;
    private String        subject;
    private String        liveHistoryUrl;
    private ShareListBean shareList;

    /**
     * Leaves every list and nested object null; only getLiveImageList replaces a null with a built
     * list.
     */
    public LiveFeedResponse() {
    }


    /**
     * Android's Parcelable support uses this CREATOR to rebuild one object, or an array of them,
     * from a Parcel.
     */
    public static final Creator<LiveFeedResponse> CREATOR = new Creator<LiveFeedResponse>() {
        @Override
        public LiveFeedResponse createFromParcel(Parcel in) {
            return new LiveFeedResponse(in);
        }

        @Override
        public LiveFeedResponse[] newArray(int size) {
            return new LiveFeedResponse[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, dropping or moving a
     * field in one without the other shifts every later read. Booleans come back from bytes, and
     * string lists from createStringArrayList. Nested Parcelables come back through readParcelable
     * with their own class loader, which gives null where null was written.
     */
    protected LiveFeedResponse(Parcel in) {
        fid = in.readString();
        createTime = in.readString();
        free = in.readByte() != 0;
        firstFree = in.readByte() != 0;
        status = in.readInt();
        section = in.readInt();
        reason = in.readInt();
        userImgList = in.createStringArrayList();
        teacherImgList = in.createStringArrayList();

        // readArrayList reads the writeList layout and gives back null when a null list was
        // written, so getLiveImageList can still rebuild it from userImgList afterwards.
        liveImageList = in.readArrayList(LiveImage.class.getClassLoader());

        question = in.readString();
        timeExplain = in.readInt();
        tid = in.readString();
        scoreNum = in.readInt();
        complained = in.readByte() != 0;
        commentInfo = in.readParcelable(CommentInfo.class.getClassLoader());

        ticketInfo = (CardCouponsBean.CardCouponBean) in.readSerializable();

        monthCard = in.readParcelable(MonthCard.class.getClassLoader());
        periodCard = in.readParcelable(PeriodCard.class.getClassLoader());
        goodInfo = in.readParcelable(ActivityGoods.class.getClassLoader());
        subject = in.readString();
        liveHistoryUrl = in.readString();
        shareList = in.readParcelable(ShareListBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CommentInfo getCommentInfo() {
        return commentInfo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFid() {
        return fid;
    }

    public ActivityGoods getGoodInfo() {
        return goodInfo;
    }

    public String getLiveHistoryUrl() {
        return liveHistoryUrl;
    }

    /**
     * For example, fid "F1" and userImgList ["a", "b"] give two LiveImage entries built as (F1, a,
     * 0) and (F1, b, 0). userImgList must not be null when the list is built, because the loop
     * iterates it. The built list is cached, so a later setUserImgList does not change it.
     */
    public List<LiveImage> getLiveImageList() {
        if (liveImageList == null) {
            liveImageList = new ArrayList<>();
            for (String url : getUserImgList()) {
                liveImageList.add(new LiveImage(getFid(), url, 0));
            }
        }
        return liveImageList;
    }

    public MonthCard getMonthCard() {
        return monthCard;
    }

    /**
     * Returns the same field as getFid.
     */
    public String getOrderId() {
        return this.fid;
    }

    public PeriodCard getPeriodCard() {
        return periodCard;
    }

    public String getQuestion() {
        return question;
    }

    public int getReason() {
        return reason;
    }

    public int getScoreNum() {
        return scoreNum;
    }

    public int getSection() {
        return section;
    }

    public ShareListBean getShareList() {
        return shareList;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public List<String> getTeacherImgList() {
        return teacherImgList;
    }

    public CardCouponsBean.CardCouponBean getTicketInfo() {
        return ticketInfo;
    }

    public String getTid() {
        return tid;
    }

    public int getTimeExplain() {
        return timeExplain;
    }

    public List<String> getUserImgList() {
        return userImgList;
    }

    public boolean isComplained() {
        return complained;
    }

    /**
     * Returns the same field as isComplained.
     */
    public boolean isComplaint() {
        return this.complained;
    }

    public boolean isFirstFree() {
        return firstFree;
    }

    public boolean isFree() {
        return free;
    }


    public void setCommentInfo(CommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so a null argument throws
     * NullPointerException.
     */
    public void setComplained(Boolean complained) {
        this.complained = complained;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setGoodInfo(ActivityGoods goodInfo) {
        this.goodInfo = goodInfo;
    }

    /**
     * Writes the same field as setComplained.
     */
    public void setIsComplaint(boolean isComplaint) {
        this.complained = isComplaint;
    }

    /**
     * The setter names carry an "Is" that the fields firstFree and free do not.
     */
    public void setIsFirstFree(boolean firstFree) {
        this.firstFree = firstFree;
    }

    public void setIsFree(boolean isFree) {
        this.free = isFree;
    }

    public void setLiveHistoryUrl(String liveHistoryUrl) {
        this.liveHistoryUrl = liveHistoryUrl;
    }

    public void setLiveImageList(List<LiveImage> liveImageList) {
        this.liveImageList = liveImageList;
    }

    public void setMonthCard(MonthCard monthCard) {
        this.monthCard = monthCard;
    }

    /**
     * Writes the same field as setFid.
     */
    public void setOrderId(String fid) {
        this.fid = fid;
    }

    public void setPeriodCard(PeriodCard periodCard) {
        this.periodCard = periodCard;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setScoreNum(int scoreNum) {
        this.scoreNum = scoreNum;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void setShareList(ShareListBean shareList) {
        this.shareList = shareList;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTeacherImgList(List<String> teacherImgList) {
        this.teacherImgList = teacherImgList;
    }

    public void setTicketInfo(CardCouponsBean.CardCouponBean ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTimeExplain(int timeExplain) {
        this.timeExplain = timeExplain;
    }

    public void setUserImgList(List<String> userImgList) {
        this.userImgList = userImgList;
    }

    @Override
    public String toString() {
        // Shows only the fid, not the other fields.
        return "fid :" + getFid();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fid);
        dest.writeString(createTime);
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeByte((byte) (firstFree ? 1 : 0));
        dest.writeInt(status);
        dest.writeInt(section);
        dest.writeInt(reason);
        dest.writeStringList(userImgList);
        dest.writeStringList(teacherImgList);
        dest.writeList(liveImageList);
        dest.writeString(question);
        dest.writeInt(timeExplain);
        dest.writeString(tid);
        dest.writeInt(scoreNum);
        dest.writeByte((byte) (complained ? 1 : 0));
        dest.writeParcelable(commentInfo, flags);

        dest.writeSerializable(ticketInfo);
        dest.writeParcelable(monthCard, flags);
        dest.writeParcelable(periodCard, flags);
        dest.writeParcelable(goodInfo, flags);

        dest.writeString(subject);
        dest.writeString(liveHistoryUrl);
        dest.writeParcelable(shareList, flags);
    }


    /**
     * Goods offered with the order: number, name, price, activity name, link, and a type kept as
     * text. Parceled in field order, with price as a float.
     */
    public static class ActivityGoods implements Parcelable, Serializable {

        private String goodsNo;
        private String name;
        private float price;
        private String activeName;
        private String url;
        /**
         * typeText has no setter in this class; getType is its only reader here.
         */
        private String typeText;

        public static final Creator<ActivityGoods> CREATOR = new Creator<ActivityGoods>() {
            @Override
            public ActivityGoods createFromParcel(Parcel in) {
                return new ActivityGoods(in);
            }

            @Override
            public ActivityGoods[] newArray(int size) {
                return new ActivityGoods[size];
            }
        };

        public ActivityGoods() {

        }

        protected ActivityGoods(Parcel in) {
            goodsNo = in.readString();
            name = in.readString();
            price = in.readFloat();
            activeName = in.readString();
            url = in.readString();
            typeText = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getActiveName() {
            return activeName;
        }

        public String getGoodsNo() {
            return goodsNo;
        }

        public String getName() {
            return name;
        }

        public float getPrice() {
            return price;
        }

        /**
         * Returns typeText as an int, or 0 when it is null, empty or not a whole number: "3" gives
         * 3, "x" gives 0.
         */
        public int getType() {
            int type = 0;
            if (!TextUtils.isEmpty(typeText)) {
                try {
                    type = Integer.parseInt(typeText);
                } catch (NumberFormatException nfe) {
                }
            }
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setActiveName(String activeName) {
            this.activeName = activeName;
        }

        public void setGoodsNo(String goodsNo) {
            this.goodsNo = goodsNo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(goodsNo);
            dest.writeString(name);
            dest.writeFloat(price);
            dest.writeString(activeName);
            dest.writeString(url);
            dest.writeString(typeText);
        }
    }

    /**
     * Holds a day count and a used flag, parceled as an int followed by one byte for the flag.
     * MonthCard below has the same two fields and the same parcel layout.
     */
    public static class PeriodCard implements Parcelable, Serializable {
        private int days;
        private boolean used;


        public PeriodCard() {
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

        protected PeriodCard(Parcel in) {
            days = in.readInt();
            used = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getDays() {
            return days;
        }

        public boolean isUsed() {
            return used;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public void setUsed(boolean used) {
            this.used = used;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(days);
            dest.writeByte((byte) (used ? 1 : 0));
        }
    }

    /**
     * Same fields and parcel layout as PeriodCard: days as an int, then used as one byte.
     */
    public static class MonthCard implements Parcelable, Serializable {
        private int days;
        private boolean used;


        public MonthCard() {
        }

        protected MonthCard(Parcel in) {
            days = in.readInt();
            used = in.readByte() != 0;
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

        @Override
        public int describeContents() {
            return 0;
        }

        public int getDays() {
            return days;
        }

        public boolean isUsed() {
            return used;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public void setUsed(boolean used) {
            this.used = used;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(days);
            dest.writeByte((byte) (used ? 1 : 0));
        }
    }


    /**
     * Rating left on the order: reasons, a free-text remark, a star count and chooseType. Parceled
     * as a string list, a string and two ints, in that order; the four-argument constructor sets
     * all of them at once.
     */
    public static class CommentInfo implements Parcelable, Serializable {
        private List<String> reasons;
        private String       remark;
        private int          starNum;
        private int          chooseType;
        /**
         * Named ints holding 0 and 1; this class itself does not compare them with any field.
         */
        public static int TEACHER_PREFERENCE_DEFAULT = 0;
        public static int TEACHER_PREFERENCE_CHECKED = 1;


        public CommentInfo() {
        }

        /**
         * Reads in the same order as writeToParcel below: reasons, remark, starNum, chooseType.
         */
        protected CommentInfo(Parcel in) {
            reasons = in.createStringArrayList();
            remark = in.readString();
            starNum = in.readInt();
            chooseType = in.readInt();
        }

        public CommentInfo(List<String> reasons, String remark, int starNum, int chooseType) {
            this.reasons = reasons;
            this.remark = remark;
            this.starNum = starNum;
            this.chooseType = chooseType;
        }

        public int getChooseType() {
            return chooseType;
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

        public void setChooseType(int chooseType) {
            this.chooseType = chooseType;
        }

        public void setReasons(List<String> reasons) {
            this.reasons = reasons;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setStarNum(int starNum) {
            this.starNum = starNum;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(reasons);
            dest.writeString(remark);
            dest.writeInt(starNum);
            dest.writeInt(chooseType);
        }

        public static final Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {
            @Override
            public CommentInfo createFromParcel(Parcel in) {
                return new CommentInfo(in);
            }

            @Override
            public CommentInfo[] newArray(int size) {
                return new CommentInfo[size];
            }
        };
    }
}
