/*
 * Holds a response code and error message for the models that extend it; isSuccess treats codes 0
 * and 10 as success and the default -1 as failure.
 */
package com.obbelix.bangbang.live.model;

import java.io.Serializable;

public class BaseModel implements Serializable {

    private int code = -1;
    private String errorMsg;

    public BaseModel() {
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return code == 0 || code == 10;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
