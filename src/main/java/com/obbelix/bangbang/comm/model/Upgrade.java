/*
 * Describes one available app upgrade: download url, changelog, checksum string, forced flag,
 * upgrade type, an integer version and a version name.
 */
package com.obbelix.bangbang.comm.model;

public class Upgrade extends BBObject {
    private String appUrl;
    private String changelog;
    private String checkSum;
    /**
     * False unless set, so an upgrade built without this field counts as not forced.
     */
    private boolean forced;
    private int upgradeType;
    /**
     * Numeric version kept apart from versionName; only this int can be compared as a number.
     */
    private int version;
    private String versionName;

    public String getAppUrl() {
        return this.appUrl;
    }

    public String getChangelog() {
        return this.changelog;
    }

    public String getCheckSum() {
        return this.checkSum;
    }

    public int getUpgradeType() {
        return this.upgradeType;
    }

    public int getVersion() {
        return this.version;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public boolean isForced() {
        return forced;
    }

    public void setAppUrl(String url) {
        this.appUrl = url;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
