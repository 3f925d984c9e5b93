/*
 * Reads the last known GPS and network locations once, at construction, and serves their
 * coordinates; a new instance is needed to see a newer fix.
 */
package com.renvimex.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last fix of the platform GPS and network providers, read when it is made; 0 where a
 * provider has none or the location permission is missing.
 */
public class GPSTracker {
    private final Location gpsLocation;
    private final Location networkLocation;

    public GPSTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gpsLocation = lastKnown(manager, LocationManager.GPS_PROVIDER);
        networkLocation = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
    }

    /**
     * A missing permission throws SecurityException and an unknown provider
     * IllegalArgumentException; both become null, which the getters turn into 0.
     */
    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public double getGPSLatitude() {
        // A null fix reads as 0 for both latitude and longitude, the same values a fix on the
        // equator and prime meridian would give.
        return gpsLocation != null ? gpsLocation.getLatitude() : 0;
    }

    public double getGPSLongitude() {
        return gpsLocation != null ? gpsLocation.getLongitude() : 0;
    }

    public double getNetworkLatitude() {
        return networkLocation != null ? networkLocation.getLatitude() : 0;
    }

    public double getNetworkLongitude() {
        return networkLocation != null ? networkLocation.getLongitude() : 0;
    }
}
