/*
 * Mutable bean for one location result, filled through setters and read through getters.
 * CameraTest shows what a listener receives: on a good fix, city and code come from the geocoded
 * address; on a fix without a postal code, state is 0 while city still holds the previous place.
 */
package com.model.bean;

/** A located place: state 1 is a good fix, 0 a failed one. */
public class CityLocation {
    private int state;
    private String province;
    private String city;
    private String district;
    private String aoiName;
    private String code;
    private double latitude;
    private double longitude;

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getAoiName() { return aoiName; }
    public void setAoiName(String aoiName) { this.aoiName = aoiName; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
}
