package com.renvimex.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Fixes from the platform's GPS and network providers, asked for on construction and again by
 * requestLocationUpdate, until removeLocationUpdate stops them. The listener hears of them on the
 * main thread: onStartLoc when the request starts, onUpdateLoc with each fix, onCompleteLoc when
 * the updates stop. Each fix is also stored as the current location.
 */
public class MyLocationHelper {

    public interface LocationUpdateListener {
        void onStartLoc();

        void onUpdateLoc(Location location);

        void onCompleteLoc();
    }

    private final Context context;
    private final LocationUpdateListener listener;
    private final LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            GetLocationUsingGoogleApi.saveCurrentLocation(context, location);
            listener.onUpdateLoc(location);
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

    public MyLocationHelper(Context context, LocationUpdateListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        requestLocationUpdate();
    }

    public void requestLocationUpdate() {
        listener.onStartLoc();
        boolean requested = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                    requested = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (!requested) {
            listener.onCompleteLoc();
        }
    }

    public void removeLocationUpdate() {
        locationManager.removeUpdates(locationListener);
        listener.onCompleteLoc();
    }
}
