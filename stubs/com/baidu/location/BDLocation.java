// Stand-in for Baidu location's result: one fix as the stand-in client reads it from its setting.
package com.baidu.location;

public class BDLocation {

    /** A fix that the device gave. */
    static final int TYPE_FIX = 61;
    /** No fix: the device has no location set. */
    static final int TYPE_NONE = 0;

    int locType = TYPE_NONE;
    double latitude;
    double longitude;
    String province;
    String city;
    String district;
    String street;
    String streetNumber;
    String cityCode;
    String addrStr;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
