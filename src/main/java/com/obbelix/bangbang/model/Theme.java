/*
 * A downloadable theme with its id, name, address, type, icon, thumbnails and size, plus local
 * state: a ThemeStatus and the id of its download task. Only the status and the task id have
 * setters, so they are the only fields this class lets callers change.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;

public class Theme implements Serializable {
    private static final long serialVersionUID = -7665489850569184540L;
    private String id;

    private String name;

    private String address; // 下载地址

    /**
     * Defaults to 1 when no value is filled in from outside.
     */
    private int version = 1;

    private int type;

    private String icon;

    private String[] thumbnails;

    private String size;// 大小

    /**
     * Starts at NONE, so a newly built theme stays in that state until setThemeStatus moves it.
     */
    private ThemeStatus themeStatus = ThemeStatus.NONE;

    private String downloadTaskId;// 下载任务id

    public enum ThemeStatus {
        NONE, DOWNLOADING, DOWNLOADED, UPDATE, UPDATING, APPLYED
    }

    public String getId() {
        return id;
    }

    public void setThemeStatus(ThemeStatus themeStatus) {
        this.themeStatus = themeStatus;
    }

    public void setDownloadTaskId(String downloadTaskId) {
        this.downloadTaskId = downloadTaskId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String[] getThumbnails() {
        return thumbnails;
    }

    public String getSize() {
        return size;
    }

    public String getAddress() {
        return address;
    }

    public ThemeStatus getThemeStatus() {
        return themeStatus;
    }

    public int getVersion() {
        return version;
    }

    public String getDownloadTaskId() {
        return downloadTaskId;
    }
}
