/*
 * Serializable address record: province, city, district, street and street number as strings, plus
 * latitude and longitude as doubles. The address, cityCode, street and streetNumber fields can be
 * set but have no getter here, so only serialization carries them out.
 */
package com.obbelix.bangbang.comm.model;

import java.io.Serializable;

public class BBLocation
  implements Serializable
{
  private static final long serialVersionUID = -6594900171061066465L;
  private String address;
  private String cityCode;
  private String cityName;
  private String district;
  /**
   * Latitude and longitude default to 0.0 until set, so an unset location reads as 0, 0.
   */
  private double latitude;
  private double longitude;
  private String province;
  private String street;
  private String streetNumber;

  public String getCityName()
  {
    return this.cityName;
  }

  /**
   * Returns the same value as getCityName; both read cityName.
   */
  public String getCity()
  {
    return this.cityName;
  }

  public void setLatitude(double latitude)
  {
    this.latitude = latitude;
  }

  public void setCityName(String cityName)
  {
    this.cityName = cityName;
  }

  public double getLatitude()
  {
    return this.latitude;
  }

  public void setLongitude(double longitude)
  {
    this.longitude = longitude;
  }

  public void setCityCode(String cityCode)
  {
    this.cityCode = cityCode;
  }

  public double getLongitude()
  {
    return this.longitude;
  }

  public void setDistrict(String district)
  {
    this.district = district;
  }

  public String getDistrict()
  {
    return this.district;
  }

  public void setAddress(String address)
  {
    this.address = address;
  }

  public String getProvince()
  {
    return this.province;
  }

  public void setProvince(String province)
  {
    this.province = province;
  }

  public void setStreet(String street)
  {
    this.street = street;
  }

  public void setStreetNumber(String streetNumber)
  {
    this.streetNumber = streetNumber;
  }
}
