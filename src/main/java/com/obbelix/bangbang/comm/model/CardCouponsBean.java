/*
 * Coupon list response: a list of CardCouponBean entries plus an int recommend value. Each coupon
 * carries an amount, type, status, validity times and a use limit. Both classes expose getters
 * only, apart from setChecked, so the data fields arrive by deserialization and the checked flag
 * is the one writable state.
 */
package com.obbelix.bangbang.comm.model;

import java.io.Serializable;
import java.util.List;

public class CardCouponsBean extends BBObject
{
  private static final long serialVersionUID = -8884022460069245396L;
  private List<CardCouponBean> list;
  // Id of the coupon that the server recommends for this order.
  private int recommend;

  public int getRecommend()
  {
    return this.recommend;
  }

  /**
   * Returns the stored list itself, or null if none was set.
   */
  public List<CardCouponBean> getList()
  {
    return this.list;
  }

  public static class CardCouponBean
    implements Serializable
  {
    /**
     * These are compared against getType(); no constant is defined for other codes.
     */
    public static final int TYPE_FREE = 2;
    public static final int TYPE_SCORE = 1;
    private static final long serialVersionUID = 568932707496498695L;
    private int amount;
    private long createTime;
    private long effectBeginTime;
    private long effectEndTime;
    private int id;
    private long lastUpdateTime;
    private int maxUsableSecNum;
    private int status;
    private int type;
    private int uid;
    // Selection state on the coupon list; not part of the answer.
    private transient boolean checked;

    public CardCouponBean()
    {
    }

    public int getId()
    {
      return this.id;
    }

    public boolean isChecked()
    {
      return this.checked;
    }

    /**
     * Because the field is transient, Java serialization does not write it, and it reads back
     * false after deserialization.
     */
    public void setChecked(boolean checked)
    {
      this.checked = checked;
    }

    public int getType()
    {
      return this.type;
    }

    public int getStatus()
    {
      return this.status;
    }

    public int getAmount()
    {
      return this.amount;
    }

    public long getEffectBeginTime()
    {
      return this.effectBeginTime;
    }

    public long getEffectEndTime()
    {
      return this.effectEndTime;
    }

    public int getMaxUsableSecNum()
    {
      return this.maxUsableSecNum;
    }
  }
}
