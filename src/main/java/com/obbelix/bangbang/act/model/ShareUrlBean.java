/*
 * Holds a single share URL string on a BBObject subclass, accessed through its getter and setter.
 */
package com.obbelix.bangbang.act.model;

import com.obbelix.bangbang.comm.model.BBObject;

public class ShareUrlBean extends BBObject
{
    private String shareUrl;

    public String getShareUrl()
    {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl)
    {
        this.shareUrl = shareUrl;
    }
}
