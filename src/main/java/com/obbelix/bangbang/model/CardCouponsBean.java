package com.obbelix.bangbang.model;

import java.io.Serializable;
import java.util.List;

public class CardCouponsBean extends BBObject
{
  private static final long serialVersionUID = -8884022460069245396L;
  private List<CardCouponBean> list;

  public List<CardCouponBean> getList()
  {
    return this.list;
  }

  public static class CardCouponBean
    implements Serializable
  {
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

    public CardCouponBean()
    {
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
