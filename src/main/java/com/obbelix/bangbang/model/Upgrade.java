/*
 * Upgrade check reply: the target version number and name, the download address, a checksum, a
 * forced flag, the upgrade mode and the change log, all read-only. upgradeType selects between a
 * full package and a patch, and checkSum is only needed in the patch case.
 */
package com.obbelix.bangbang.model;

/**
 * 升级对象
 */
public class Upgrade extends BBObject {

    private static final long serialVersionUID = -5825931508304725702L;
    private boolean need_upgrade = false; // 是否需要升级
    private int version;// "版本ID. 该数值必须大于本地version否则需要升级,示例: 733",
    private String versionName;// "版本名称",
    private String appUrl;// "下载地址",
    private String checkSum;// "文件md5, 仅补丁升级需要存在这个字段",
    private boolean forced;// "true/false",
    // 该字段标识升级方式,0:普通全包升级模式;1:补丁升级
    private int upgradeType; // "示例: 0,1"
    // 升级提示文字
    private String changelog;// "示例: textA\r\ntextB\r\ntextC",

    public int getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public boolean isForced() {
        return forced;
    }

    public String getChangelog() {
        return changelog;
    }

    public String getCheckSum() {

        return checkSum;
    }

    public int getUpgradeType() {
        return upgradeType;
    }
}
