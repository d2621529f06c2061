/*
 * Purchasable class item with goods number, name, float price and original price, and a day count;
 * days and originalPrice have no accessors here.
 */
package com.obbelix.bangbang.model;

public class BuyClassListItemBean extends BBObject
{
  private static final long serialVersionUID = 7196797807293307835L;
  private int days;
  private String goodsNo;
  private String name;
  private float originalPrice;
  private float price;

  public void setPrice(float price)
  {
    this.price = price;
  }

  public void setGoodsNo(String goodsNo)
  {
    this.goodsNo = goodsNo;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getGoodsNo()
  {
    return this.goodsNo;
  }

  public String getName()
  {
    return this.name;
  }

  public float getPrice()
  {
    return this.price;
  }
}
