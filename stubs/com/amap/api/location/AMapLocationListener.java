/*
 * Stand-in for AMapLocationListener of the old Amap (AutoNavi) location SDK, which cannot be had.
 * An android.location.LocationListener that also hears AMapLocation fixes.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
