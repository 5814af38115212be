/*
 * Connects the AMap location SDK to a LocationListener. start() registers for network-only fixes,
 * and each successful fix is copied field by field into the LocationInfo given through
 * setLocationInfo, which is then passed to the callback. On failure the callback gets the SDK
 * error code and message. stop() unregisters and destroys the proxy, so a later start() builds a
 * new one. setLocationInfo must run before the first fix arrives, because the listener writes into
 * that object directly.
 */
package com.common.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.location.AMapLocException;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import demo.example.com.libex.log.LogUtil2;

public class AmapLocationClient {
    private Context context;
    /**
     * Passed as the time argument of requestLocationData; the distance argument is 0.
     */
    private static final int LOCATION_TIMEOUT = 5000;
    private LocationListener callback;
    /**
     * Supplied from outside and updated in place, so every holder of this reference sees each new
     * fix.
     */
    private LocationInfo locationInfo;
    private LocationManagerProxy locationManager;

    public AmapLocationClient(Context context, LocationListener callback) {
        this.context = context;
        this.callback = callback;
    }

    public void start() {
        // A proxy is created and registered only when none is active, so a repeated start() does
        // not register the listener a second time.
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(context);

            LogUtil2.logDebug("mLocationManagerProxy>>" + locationManager);
            // GPS is switched off and only the AMAP_NETWORK provider is requested.
            locationManager.setGpsEnable(false);
            locationManager.requestLocationData(LocationManagerProxy.AMAP_NETWORK, LOCATION_TIMEOUT, 0, locationListener);
        }
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    /**
     * Only the AMapLocation overload does any work; the android.location callbacks are left empty.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Longitude and latitude are overwritten on every successful fix. Other fields
                // change only when the SDK returns a value, so after a partial fix the object can
                // mix new and older data.
                if (amapLocation.getAMapException().getErrorCode() == AMapLocException.SUCCESS) {
                    locationInfo.longitude = amapLocation.getLongitude();
                    locationInfo.latitude = amapLocation.getLatitude();
                    if (null != amapLocation.getProvince()) {
                        locationInfo.province = amapLocation.getProvince();
                    }
                    if (null != amapLocation.getCity()) {
                        // The timestamp is refreshed only when the fix carries a city, so it marks
                        // the last fix that had a city rather than every fix.
                        locationInfo.timestamp = System.currentTimeMillis();
                        String tmpCity = amapLocation.getCity();
                        // drop the trailing "市" from the city name
                        if (tmpCity != null && tmpCity.lastIndexOf("市") >= 0) {
                            // Only the final character is removed. A name without 市 is kept as
                            // it is.
                            tmpCity = tmpCity.substring(0, tmpCity.length() - 1);
                        }
                        locationInfo.city = tmpCity;
                    }

                    if (amapLocation.getDistrict() != null) {
                        locationInfo.district = amapLocation.getDistrict();
                    }

                    // A POI name wins over the description. A description such as "A靠近B" becomes
                    // "A", and one that starts with 靠近 becomes the empty string.
                    if (amapLocation.getPoiName() != null) {
                        locationInfo.poi = amapLocation.getPoiName();
                    } else if (amapLocation.getDescription() != null) {
                        String tmpAddress = amapLocation.getDescription();
                        // keep the part before "靠近" ("near")
                        int index = tmpAddress.indexOf("靠近");
                        locationInfo.poi = index >= 0 ? tmpAddress.substring(0, index) : tmpAddress;
                    }

                    // The address is replaced only by a non-empty value, so an empty SDK address
                    // keeps the previous one.
                    if (!TextUtils.isEmpty(amapLocation.getAddress()))
                        locationInfo.address = amapLocation.getAddress();

                    // The callback receives the shared object itself, not a snapshot.
                    if (callback != null) {
                        callback.onLocationChanged(locationInfo);
                    }
                } else {
                    // On failure locationInfo is left untouched, and listeners see only the SDK's
                    // code and message.
                    callback.onLocationFailed(amapLocation.getAMapException().getErrorCode(), amapLocation.getAMapException().getErrorMessage());
                    LogUtil2.logError("AmapError location Error, ErrCode:"
                            + amapLocation.getAMapException().getErrorCode() + ", errInfo:"
                            + amapLocation.getAMapException().getErrorMessage());
                }
            }
        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Updates are removed before the proxy is destroyed, and the field is then cleared so start()
     * can create a new proxy. Exceptions are printed and swallowed.
     */
    public void stop() {
        try {
            if (this.locationManager != null) {
                this.locationManager.removeUpdates(this.locationListener);
                this.locationManager.destroy();
                this.locationManager = null;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
