/*
 * Configures the check-in panel: texts and icons for the signed and unsigned states, an H5 page
 * title and address, and a power switch. The text getters fall back to built-in defaults when the
 * value is null or empty. The icon getters return raw values that may be null.
 */
package com.obbelix.bangbang.model;

import android.text.TextUtils;

/**
 * 
 * 签到配置(签到上拉的文案或图标)
 * 
 */
public class SignConfig extends BBObject {

    private static final long serialVersionUID = -6600418245106782530L;

    private String signedText; // 签个到后的文案

    private String unsignedText; // 待签到的文案

    private String signedIcon; // 签个到后的图标

    private String unsignedIcon; // 待签到的图标

    private String h5Title;

    private String h5Url;

    private String power;

    public String getSignedText() {
        return TextUtils.isEmpty(signedText) ? "已签到" : signedText;
    }

    public String getUnsignedText() {
        return TextUtils.isEmpty(unsignedText) ? "签个到！" : unsignedText;
    }

    public String getSignedIcon() {
        return signedIcon;
    }

    public String getUnsignedIcon() {
        return unsignedIcon;
    }

    public boolean isPowerEnabled() {
        int powerValue = 0;
        if (!TextUtils.isEmpty(power)) {
            try {
                powerValue = Integer.parseInt(power);
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
        // Only a value that parses to exactly 1 enables it: "1" and "01" give true, while empty
        // text, "2" or "1 " give false.
        return powerValue == 1;
    }

}
