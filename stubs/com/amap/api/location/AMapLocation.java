/*
 * Stand-in for AMapLocation of the old Amap (AutoNavi) location SDK, which cannot be had.
 * A location fix (an android.location.Location) with the address parts Android's Geocoder found
 * for it, or an error (getAMapException().getErrorCode() != 0).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private AMapLocException exception = new AMapLocException();
    private String province;
    private String city;
    private String district;
    private String poiName;
    private String description;
    private String address;

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public void setAMapException(AMapLocException exception) {
        this.exception = exception;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    /** Text describing the place, e.g. a street. */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
