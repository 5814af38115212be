/*
 * Mutable holder for the latest location fix, with helpers that join city, district and POI into
 * display text.
 */
package com.common.location;

import android.text.TextUtils;

/**
 * Location info
 */
public class LocationInfo {

	public long timestamp;
	public double longitude;
	public double latitude;
	public String city;
	public String province;
	public String cityCode;
	public String district;
	public String poi;
	public String address;

	public String getCityDistrict() {
		// Adds 市 and a space back after the city. City "X" and district "Y" give "X市 Y", and an
		// empty part is left out.
		return String.format("%s%s", TextUtils.isEmpty(city) ? "" : city.concat("市 "),
				TextUtils.isEmpty(district) ? "" : district);
	}

	/**
	 * Same rule as the client: if 市 occurs anywhere, the last character is dropped. Null is
	 * returned unchanged.
	 */
	public String stripCitySuffix(String city) {
		String tmpCity = city;
		if (tmpCity != null && tmpCity.lastIndexOf("市") >= 0) {
			tmpCity = tmpCity.substring(0, tmpCity.length() - 1);
		}
		return tmpCity;
	}

	public String getDistrictPoi() {
		return String.format("%s%s",  TextUtils.isEmpty(district) ? "" : district, TextUtils.isEmpty(poi) ? "" : poi);
	}

	@Override
	public String toString() {
		return this.longitude + "," + this.latitude;
	}
}
