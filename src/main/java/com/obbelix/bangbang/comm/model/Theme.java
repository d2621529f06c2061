/*
 * Describes one downloadable theme: id, name, icon, address, size, thumbnail list, type, version
 * and the id of its download task. It also tracks progress in a ThemeStatus value, which starts at
 * NONE, and the version starts at 1, so a fresh theme needs no setup for either.
 */
package com.obbelix.bangbang.comm.model;

import java.io.Serializable;

public class Theme
        implements Serializable {
    private String address;
    private String downloadTaskId;
    private String icon;
    private String id;
    private String name;
    /**
     * Kept as a string, not a number, so no unit or parsing is applied here.
     */
    private String size;
    private ThemeStatus themeStatus = ThemeStatus.NONE;
    private String[] thumbnails;
    private int type;
    private int version = 1;

    public String getAddress() {
        return this.address;
    }

    public String getDownloadTaskId() {
        return this.downloadTaskId;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getSize() {
        return this.size;
    }

    public ThemeStatus getThemeStatus() {
        return this.themeStatus;
    }

    /**
     * Returns the stored array itself, so writing into it changes the theme's thumbnails.
     */
    public String[] getThumbnails() {
        return this.thumbnails;
    }

    public int getType() {
        return this.type;
    }

    public int getVersion() {
        return this.version;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDownloadTaskId(String downloadTaskId) {
        this.downloadTaskId = downloadTaskId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setThemeStatus(ThemeStatus themeStatus) {
        this.themeStatus = themeStatus;
    }

    public void setThumbnails(String[] thumbnails) {
        this.thumbnails = thumbnails;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The six states in declaration order. ordinal() and compareTo follow this order, so inserting
     * or reordering constants changes any logic built on them.
     */
    public static enum ThemeStatus {
        NONE,
        DOWNLOADING,
        DOWNLOADED,
        UPDATE,
        UPDATING,
        APPLYED;

        private ThemeStatus() {
        }
    }

}
