/*
 * Holds one app usage record: a package name, an app name, a start time kept as text and a
 * duration, set through the constructor or the setters and read back through the getters. It is
 * Serializable, and toString renders the record as JSON through JSONToBeanHandler.
 */
package com.obbelix.bangbang.service.model;

import com.obbelix.comm.json.JSONFormatExcetion;
import com.obbelix.comm.json.JSONToBeanHandler;

import java.io.Serializable;

public class AppInfo implements Serializable{
    private long duration;
    private String appName;
    private String packageName;
    private String startTime;
    public AppInfo(){}

    public AppInfo(String packageName, String appName, String startTime,long duration) {
        this.packageName = packageName;
        this.appName = appName;
        this.startTime = startTime;
        this.duration = duration;
    }

    public String getAppName() {
        return appName;
    }

    public long getDuration() {
        return duration;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // If JSON conversion throws JSONFormatExcetion, the stack trace is printed and the default
        // Object string is returned instead, so toString does not pass that exception to callers.
        String result;
        try {
            result = JSONToBeanHandler.toJsonString(this);
        } catch (JSONFormatExcetion excetion) {
            excetion.printStackTrace();
            result = super.toString();
        }
        return result;
    }
}
