/*
 * Integer result codes for WeChat payments: zero for success, negative otherwise.
 */
package com.obbelix.bangbang.comm.pay;

public class WechatPaymentStatus {
  public static final int SUCCESS = 0;
  public static final int FAILED = -1;
  public static final int CANCELLED = -2;
}
