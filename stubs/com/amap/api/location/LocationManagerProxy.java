/*
 * Stand-in for LocationManagerProxy of the old Amap (AutoNavi) location SDK, which cannot be had.
 * It hands on to Android's own android.location.LocationManager for the fixes and to
 * android.location.Geocoder for their address parts. Fixes and errors reach the
 * AMapLocationListener on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {

    /** Amap's network ("lbs") provider; served by Android's network provider. */
    public static final String AMAP_NETWORK = "lbs";

    private static LocationManagerProxy instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<>();
    private boolean gpsEnable = true;

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy(context);
        }
        return instance;
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    /**
     * Asks Android for fixes every minTime ms / minDistance m. "lbs" means the network provider (or
     * GPS when it is enabled and there is no network provider); other names are Android providers.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        String androidProvider = AMAP_NETWORK.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        List<String> providers = locationManager.getAllProviders();
        if (!providers.contains(androidProvider) && gpsEnable && providers.contains(LocationManager.GPS_PROVIDER)) {
            androidProvider = LocationManager.GPS_PROVIDER;
        }
        if (!providers.contains(androidProvider)) {
            deliverError(listener, AMapLocException.ERROR_NO_PROVIDER, "no location provider: " + androidProvider);
            return;
        }
        LocationListener androidListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(listener, location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
        try {
            locationManager.requestLocationUpdates(androidProvider, minTime, minDistance, androidListener,
                    Looper.getMainLooper());
            synchronized (listeners) {
                listeners.put(listener, androidListener);
            }
        } catch (SecurityException e) {
            deliverError(listener, AMapLocException.ERROR_NO_PERMISSION, String.valueOf(e.getMessage()));
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener androidListener;
        synchronized (listeners) {
            androidListener = listeners.remove(listener);
        }
        if (androidListener != null) {
            locationManager.removeUpdates(androidListener);
        }
    }

    /**
     * Removes every listener; the next getInstance() gives a new proxy.
     */
    public void destroy() {
        synchronized (listeners) {
            for (LocationListener androidListener : listeners.values()) {
                locationManager.removeUpdates(androidListener);
            }
            listeners.clear();
        }
        synchronized (LocationManagerProxy.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** The address is looked up on a worker thread (Geocoder may block), then handed on. */
    private void deliver(final AMapLocationListener listener, final Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The coordinates are Android's WGS-84 values, unlike Amap's SDK, which gives
                // GCJ-02 coordinates for places in China.
                final AMapLocation amapLocation = new AMapLocation(location);
                fillAddress(amapLocation);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean registered;
                        synchronized (listeners) {
                            registered = listeners.containsKey(listener);
                        }
                        if (registered) {
                            listener.onLocationChanged(amapLocation);
                        }
                    }
                });
            }
        }, "LocationManagerProxy").start();
    }

    private void fillAddress(AMapLocation amapLocation) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(amapLocation.getLatitude(), amapLocation.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address address = addresses.get(0);
            amapLocation.setProvince(address.getAdminArea());
            amapLocation.setCity(address.getLocality());
            amapLocation.setDistrict(address.getSubLocality());
            amapLocation.setPoiName(address.getFeatureName());
            amapLocation.setDescription(address.getThoroughfare());
            amapLocation.setAddress(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
        } catch (Exception e) {
            // No address: the fix is handed on with its coordinates only.
            e.printStackTrace();
        }
    }

    private void deliverError(final AMapLocationListener listener, int code, String message) {
        final AMapLocation amapLocation = new AMapLocation(AMAP_NETWORK);
        amapLocation.setAMapException(new AMapLocException(code, message));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(amapLocation);
            }
        });
    }
}
