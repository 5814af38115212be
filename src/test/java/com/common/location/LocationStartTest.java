/*
 * Feeds one simulated network fix through the platform location service. It checks that the fix
 * reaches the listeners added after the splash screen starts and that it is saved in the analytics
 * cache. It then mimics a fresh process by clearing two fields through reflection, and checks that
 * the next start reads the saved fix back.
 */
package com.common.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;

import com.common.analytics.DBManager;
import com.google.gson.Gson;
import com.taldalia.Avatar.Host;
import com.taldalia.Avatar.MyApp;
import com.taldalia.Avatar.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Location at start: MyApp → LocationManager → AmapLocationClient → the Amap stand-in → the phone's network provider. */
@RunWith(RobolectricTestRunner.class)
public class LocationStartTest {
    @Test
    public void fixAtStartIsSavedAndReadBackOnTheNextStart() throws Exception {
        Host.installApps(Host.PHONE_APPS);
        Host.grantAll();
        Host.start(SplashActivity.class);
        // a listener that removes itself when called, and one after it that must still be told
        LocationInfo[] told = new LocationInfo[1];
        LocationManager.getInstance().addListener(new LocationListener() {
            @Override
            public void onLocationFailed(int code, String msg) {
            }

            @Override
            public void onLocationChanged(LocationInfo info) {
                LocationManager.getInstance().removeListener(this);
            }
        });
        // Added second, so it is reached only if a removal during the first listener's call leaves
        // the notification loop intact.
        LocationManager.getInstance().addListener(new LocationListener() {
            @Override
            public void onLocationFailed(int code, String msg) {
            }

            @Override
            public void onLocationChanged(LocationInfo info) {
                told[0] = info;
            }
        });
        Location fix = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The entry may be written after the fix is delivered, so the test polls the cache key
        // until an entry exists.
        Host.await("location saved", () -> DBManager.getCacheEntry("location", null) != null);
        LocationInfo saved = new Gson().fromJson(DBManager.getCacheEntry("location", null).data, LocationInfo.class);
        // The saved text puts the longitude first, 121.4737, then the latitude, 31.2304.
        assertEquals("121.4737,31.2304", saved.toString());
        // String.valueOf turns a listener that was never told into "null", so the assertion fails
        // instead of throwing.
        assertEquals("121.4737,31.2304", String.valueOf(told[0]));

        // The next start is a new process: no LocationManager yet, and MyApp sets up its managers again.
        Field instance = LocationManager.class.getDeclaredField("instance");
        // Clearing the static instance makes getInstance build a new manager, and resetting
        // mSystemInit lets MyApp run its setup again on the next start.
        instance.setAccessible(true);
        instance.set(null, null);
        Field init = MyApp.class.getDeclaredField("mSystemInit");
        init.setAccessible(true);
        init.set(MyApp.getInstance(), false);
        Host.start(SplashActivity.class);
        // No fix is simulated this time, so the location can only come from the saved entry.
        assertEquals("121.4737,31.2304", LocationManager.getInstance().getLocationInfo().toString());
    }
}
