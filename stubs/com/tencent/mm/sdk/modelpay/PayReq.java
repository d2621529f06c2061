// Stand-in for the WeChat SDK: the pay request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    /** 5 is the pay type, as the app's pay entry screen reads it. */
    @Override
    public int getType() {
        return 5;
    }
}
