/*
 * Server model with one int, isHint, which is public and also exposed through accessors.
 */
package com.obbelix.bangbang.pay.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class PayPreparePurchase extends BBObject {
    public int isHint;

    public int getIsHint() {
        return isHint;
    }

    public void setIsHint(int isHint) {
        this.isHint = isHint;
    }
}
