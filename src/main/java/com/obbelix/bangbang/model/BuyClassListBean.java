/*
 * Wraps a list of purchasable class items, with no accessor here.
 */
package com.obbelix.bangbang.model;

import java.util.List;

public class BuyClassListBean extends BBObject
{
  private static final long serialVersionUID = 5415820133081792662L;
  private List<BuyClassListItemBean> list;
}
