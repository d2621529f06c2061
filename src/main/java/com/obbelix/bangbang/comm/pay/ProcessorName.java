/*
 * String constants naming the payment processors the app can use.
 */
package com.obbelix.bangbang.comm.pay;

public class ProcessorName {
    public static final String Mobile = "mobile";
    public static final String Parent = "alipay";
    public static final String Alipay = "alipay";
    public static final String Wechat = "wechat";
}
