/*
 * Holds live-stream settings: six boolean flags, the balance type, balance, available balance,
 * score, a display code and a first-order URL. It crosses component boundaries as a Parcelable,
 * where writeToParcel and the Parcel constructor must keep the same field order and types.
 * toString renders the object as JSON through JSONToBeanHandler.
 */
package com.obbelix.bangbang.comm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obbelix.comm.BBLog;
import com.obbelix.comm.json.JSONToBeanHandler;

/**
 * 直播相关的
 */
public class LiveConfigBean extends BBObject implements Parcelable {
    private boolean openLive;

    private boolean firstOrder;

    private boolean openNextOrder;

    private boolean firstFree;

    private boolean banned;

    private boolean hint;

    private int balanceType;

    private int balance;

    private int availableBalance;

    private int score;

    /**
     * Stored as an int but read through getDisplay as a boolean, while setDisplay takes the raw
     * int.
     */
    private int display;

    private String firstOrderUrl;

    public LiveConfigBean() {
    }

    /**
     * Reads six flag bytes, then five ints, then the URL string, which mirrors writeToParcel.
     * Reordering either side alone would shift every later value.
     */
    protected LiveConfigBean(Parcel in) {
        openLive = in.readByte() != 0;
        firstOrder = in.readByte() != 0;
        openNextOrder = in.readByte() != 0;
        firstFree = in.readByte() != 0;
        banned = in.readByte() != 0;
        hint = in.readByte() != 0;
        balanceType = in.readInt();
        balance = in.readInt();
        availableBalance = in.readInt();
        score = in.readInt();
        display = in.readInt();
        firstOrderUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (openLive ? 1 : 0));
        dest.writeByte((byte) (firstOrder ? 1 : 0));
        dest.writeByte((byte) (openNextOrder ? 1 : 0));
        dest.writeByte((byte) (firstFree ? 1 : 0));
        dest.writeByte((byte) (banned ? 1 : 0));
        dest.writeByte((byte) (hint ? 1 : 0));
        dest.writeInt(balanceType);
        dest.writeInt(balance);
        dest.writeInt(availableBalance);
        dest.writeInt(score);
        dest.writeInt(display);
        dest.writeString(firstOrderUrl);
    }

    /**
     * Parcelable requires this static field. createFromParcel delegates to the protected
     * constructor, and newArray returns a null-filled array of the requested size.
     */
    public static final Creator<LiveConfigBean> CREATOR = new Creator<LiveConfigBean>() {
        @Override
        public LiveConfigBean createFromParcel(Parcel in) {
            return new LiveConfigBean(in);
        }

        @Override
        public LiveConfigBean[] newArray(int size) {
            return new LiveConfigBean[size];
        }
    };

    public int getAvailableBalance() {
        return availableBalance;
    }

    public int getBalance() {
        return balance;
    }

    public int getBalanceType() {
        return balanceType;
    }

    /**
     * 0 gives false and any other value, such as 1, 2 or -1, gives true.
     */
    public boolean getDisplay() {
        return display != 0;
    }

    public String getFirstOrderUrl() {
        return firstOrderUrl;
    }

    public int getScore() {
        return score;
    }

    public boolean isBanned() {
        return banned;
    }

    public boolean isFirstFree() {
        return firstFree;
    }

    public boolean isFirstOrder() {
        return firstOrder;
    }

    public boolean isHint() {
        return hint;
    }

    public boolean isOpenLive() {
        return openLive;
    }

    public boolean isOpenNextOrder() {
        return openNextOrder;
    }

    public void setAvailableBalance(int availableBalance) {
        this.availableBalance = availableBalance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setBalanceType(int balanceType) {
        this.balanceType = balanceType;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public void setFirstOrderUrl(String firstOrderUrl) {
        this.firstOrderUrl = firstOrderUrl;
    }

    /**
     * These setters carry an Is prefix that the fields lack; setIsOpen writes openLive.
     */
    public void setIsBanned(boolean isBanned) {
        this.banned = isBanned;
    }

    public void setIsFirstFree(boolean isFirstFree) {
        this.firstFree = isFirstFree;
    }

    public void setIsFirstOrder(boolean isFirstOrder) {
        this.firstOrder = isFirstOrder;
    }

    public void setIsHint(boolean isHint) {
        this.hint = isHint;
    }

    public void setIsOpen(boolean isOpen) {
        this.openLive = isOpen;
    }

    public void setIsOpenNextOrder(boolean isOpenNextOrder) {
        this.openNextOrder = isOpenNextOrder;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public String toString() {
        // result stays null if JSON conversion throws, so toString can return null after the
        // warning is logged.
        String result = null;
        try {
            result = JSONToBeanHandler.toJsonString(this);
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        }
        return result;
    }
}
