/*
 * Keeps the most recent device location for reporting, as a process-wide singleton built from the
 * first context passed in. The constructor picks an enabled provider and prefers network over GPS.
 * startTracking seeds the cached fix from the last known location and registers the listener,
 * which replaces the cache on each update; stopTracking unregisters it. Longitude and latitude are
 * read back as strings, and are "0" until a fix has arrived.
 */
package com.ixriza.ctk.report;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.ixriza.ctk.device.Logger;

import java.util.List;

public class LocationTracker {

    private static final String TAG = Logger.tagPrefix + LocationTracker.class.getSimpleName();

    private static volatile LocationTracker instance;

    /**
     * Held for the life of the singleton and used for permission checks; only the first caller's
     * context is ever stored.
     */
    private Context context;
    private LocationManager locationManager;
    private String provider = null;
    /**
     * Written by the listener callback and by startTracking, and read by the coordinate getters;
     * null means no fix yet.
     */
    private Location lastLocation;

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            Logger.logDebug(TAG, "地理位置信息更新：" + location);
            location.getAccuracy();

            // Each update overwrites the previous fix; no history is kept.
            lastLocation = location;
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
     * The provider stays null when neither network nor GPS is enabled, or when the lookup throws.
     * It is never chosen again, so startTracking then does nothing for the life of the singleton.
     */
    private LocationTracker(Context context) {
        this.context = context;

        try {
            this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = this.locationManager.getProviders(true);
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                this.provider = LocationManager.NETWORK_PROVIDER; //基站定位
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                this.provider = LocationManager.GPS_PROVIDER; //GPS 定位
            }
        } catch (Throwable e) {

        }
    }

    public static LocationTracker getInstance(Context context) {

        // Double-checked locking on the volatile field: the outer check skips the lock once the
        // instance is built, and the inner check stops two threads that race in from each
        // constructing one.
        if (LocationTracker.instance == null) {
            synchronized (LocationTracker.class) {
                if (LocationTracker.instance == null) {
                    LocationTracker.instance = new LocationTracker(context);
                }
            }
        }

        return LocationTracker.instance;
    }

    public void startTracking() {

        Logger.logDebug(TAG, "开始启动监听地理位置变化");

        // Returning here also avoids touching locationManager, which stays null if the constructor
        // threw before assigning it.
        if (this.provider == null) {

            return;
        }

        if (!this.hasLocationPermission() || TextUtils.isEmpty(this.provider)) {

            Logger.logDebug(TAG, "无地理位置权限或取不到LocationManager的PROVIDER，启动失败");
            return;
        }

        try {
            // 最近一次定位的经纬度信息
            Location location = this.locationManager.getLastKnownLocation(provider);
            // A null last-known location leaves any earlier cached fix in place.
            if (location != null) {

                this.lastLocation = location;
            }

            // 每隔10分钟，或者地理位置变化超过1000米时更新
            this.locationManager.requestLocationUpdates(provider, 60 * 10 * 1000, 1000, this.locationListener);
        } catch (Throwable e) {

        }
    }

    public void stopTracking() {

        Logger.logDebug(TAG, "取消监听地理位置变化");

        // Without fine or coarse permission the removal is skipped.
        if (!this.hasLocationPermission()) {

            return;
        }

        try {
            if (this.locationManager != null) {

                this.locationManager.removeUpdates(this.locationListener);
            }
        } catch (Throwable ignored) {

        }
    }

    public boolean hasLocationPermission() {

        try {

            // Either permission is enough, so coarse alone still returns true.
            return ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        } catch (Exception e) {
            Logger.logDebug("OneMTCTK", "no permission location");

            return false;
        }
    }

    public String getLongitude() {

        if (this.lastLocation != null) {

            return String.valueOf(this.lastLocation.getLongitude());
        }

        // Returned whenever no fix has been cached, whether or not tracking was ever started.
        return "0";
    }

    public String getLatitude() {

        if (this.lastLocation != null) {

            return String.valueOf(this.lastLocation.getLatitude());
        }

        return "0";
    }
}
