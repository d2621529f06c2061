/*
 * Carries the detail response for one collected point: its content, its domain, an appearance
 * count kept as a string, and an importance flag, with the same default-domain fallback the list
 * models use.
 */
package com.obbelix.bangbang.collect.model;

import android.text.TextUtils;

import com.obbelix.anotation.ObbelixDecrypt;
import com.obbelix.bangbang.comm.model.BBObject;

@ObbelixDecrypt(mode = {true, true}, value = { "content",
        "domain" })
public class CollectCenterDetailBean extends BBObject {
    private String content;
    private String domain;
    private String appearCount;
    private int beImportant;

    public String getAppearCount() {
        return appearCount;
    }

    public void setAppearCount(String appearCount) {
        this.appearCount = appearCount;
    }

    public int getBeImportant() {
        return beImportant;
    }

    public void setBeImportant(int beImportant) {
        this.beImportant = beImportant;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    // A null or empty domain yields the fixed default URL, so the detail screen always has a base
    // to load content against.
    public String getDomain() {
        return TextUtils.isEmpty(domain) ? "http://collect.example" : domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
