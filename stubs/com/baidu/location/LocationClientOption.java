// Stand-in for Baidu location's request options; the stand-in client reads isNeedAddress.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean needAddress;

    /**
     * This and the GPS, coordinate type, scan span and kill-process setters do nothing here,
     * unlike the SDK, which applies them.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int millis) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }
}
