package com.renvimex.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;
import com.renvimex.greendaodb.TblLocationMaster;
import com.renvimex.greendaodb.TblLocationMasterDao;

/**
 * The fused location of Google Play services. Updates start on construction, and those of the
 * instance made before stop, so that only the newest instance gets fixes. Each fix becomes the
 * current location and a route point; while checkLocationForCount holds, the first fix within
 * MIN_LOCATION_RADIUS metres of accuracy, or else the MIN_LOCATION_CHECK_COUNT-th fix, is
 * broadcast to the screen that waits for it.
 */
public class GetLocationUsingGoogleApi {
    private static final double EARTH_RADIUS = 6371000;

    public static int locationCallCount = 0;
    public static int locationRequestCount = 0;
    public static boolean checkLocationForCount = false;
    public static int MIN_LOCATION_RADIUS = 30;
    public static int MIN_LOCATION_CHECK_COUNT = 3;

    private final Context context;
    private final FusedLocationProviderClient fusedLocationClient;
    private final LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000).build();
    private Location location;
    // The instance whose callback gets the fused updates.
    private static GetLocationUsingGoogleApi subscriber;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            for (Location fix : locationResult.getLocations()) {
                onFix(fix);
            }
        }
    };

    public GetLocationUsingGoogleApi(Context context, Activity activity) {
        this.context = context.getApplicationContext();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        // The values login saved stay in force after a restart.
        SharedPreferences sp = this.context.getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
        MIN_LOCATION_RADIUS = sp.getInt("minLocationRadius", MIN_LOCATION_RADIUS);
        MIN_LOCATION_CHECK_COUNT = sp.getInt("minLocationCheckCount", MIN_LOCATION_CHECK_COUNT);
        if (subscriber != null) {
            subscriber.fusedLocationClient.removeLocationUpdates(subscriber.locationCallback);
        }
        subscriber = this;
        mRequestLocationUpdates();
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // True when the location permission is granted and a location provider is on.
    public boolean canGetLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return hasPermission() && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    // The last fix, or null before the first.
    public Location getLocation() {
        return location;
    }

    public void mRequestLocationUpdates() {
        if (!hasPermission()) {
            return;
        }
        try {
            locationRequestCount++;
            fusedLocationClient.getLastLocation().addOnSuccessListener(last -> {
                if (last != null && location == null) {
                    location = last;
                }
            });
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows Play services' "turn on location" prompt; its answer comes to the activity's
     * onActivityResult with requestCode. False when Play services cannot show it.
     */
    public boolean enableGps(final Activity activity, final int requestCode) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            return false;
        }
        LocationSettingsRequest request = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();
        LocationServices.getSettingsClient(activity).checkLocationSettings(request).addOnFailureListener(e -> {
            if (e instanceof ResolvableApiException) {
                try {
                    ((ResolvableApiException) e).startResolutionForResult(activity, requestCode);
                } catch (IntentSender.SendIntentException sendException) {
                    sendException.printStackTrace();
                }
            }
        });
        return true;
    }

    private void onFix(Location fix) {
        location = fix;
        saveCurrentLocation(context, fix);
        recordRoutePoint(fix);

        locationCallCount++;
        if (checkLocationForCount && (fix.getAccuracy() <= MIN_LOCATION_RADIUS || locationCallCount >= MIN_LOCATION_CHECK_COUNT)) {
            checkLocationForCount = false;
            new Utilities(context).broadcastLocation(context, fix.getLatitude(), fix.getLongitude());
        }
    }

    // Stores the fix as the current location, which the screens read when no fresher one is had.
    static void saveCurrentLocation(Context context, Location fix) {
        context.getSharedPreferences("RenviMex", Context.MODE_PRIVATE).edit()
                .putString("currentLatitude", String.valueOf(fix.getLatitude()))
                .putString("currentLongitude", String.valueOf(fix.getLongitude()))
                .apply();
    }

    // Records the fix as a route point with its distance from the previous one, in metres.
    private void recordRoutePoint(Location fix) {
        TblLocationMasterDao dao = ((App) context.getApplicationContext()).getDaoSession().getTblLocationMasterDao();
        TblLocationMaster last = dao.queryBuilder().orderDesc(TblLocationMasterDao.Properties.Date).limit(1).unique();
        double byAndroid = 0, byHaversine = 0, byInverse = 0;
        if (last != null) {
            Location lastLocation = new Location("");
            lastLocation.setLatitude(last.getLatitude());
            lastLocation.setLongitude(last.getLongitude());
            byAndroid = lastLocation.distanceTo(fix);
            byHaversine = haversine(last.getLatitude(), last.getLongitude(), fix.getLatitude(), fix.getLongitude());
            byInverse = inverseCosine(last.getLatitude(), last.getLongitude(), fix.getLatitude(), fix.getLongitude());
        }
        dao.insert(new TblLocationMaster(null, fix.getLatitude(), fix.getLongitude(), fix.getTime() > 0 ? fix.getTime() : System.currentTimeMillis(),
                byAndroid, byHaversine, byInverse));
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // The spherical law of cosines; the cosine is kept within [-1, 1] so that equal points give 0.
    static double inverseCosine(double lat1, double lng1, double lat2, double lng2) {
        double phi1 = Math.toRadians(lat1), phi2 = Math.toRadians(lat2);
        double cos = Math.sin(phi1) * Math.sin(phi2) + Math.cos(phi1) * Math.cos(phi2) * Math.cos(Math.toRadians(lng2 - lng1));
        return EARTH_RADIUS * Math.acos(Math.max(-1, Math.min(1, cos)));
    }
}
