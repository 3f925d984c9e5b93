package com.renvimex;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Values and helpers shared by every screen.
 */
public class Class_Global {

    /**
     * The server's address is a setting: the system property "renvimex.server" (a prefix ending in
     * "/"). It defaults to the server stand-in on this machine.
     */
    public static String SERVER_URL = System.getProperty("renvimex.server", "http://127.0.0.1:8089/");
    // Endpoint names and image folders are appended to these prefixes.
    public static String Base_Url = SERVER_URL + "api/";
    public static String IMAGE_URL = SERVER_URL + "images/";

    // Action of the location broadcast that ends a wait for a fix.
    public static final String BROADCAST_NAME = "com.renvimex.LOCATION_BROADCAST";

    public static AppBarLayout ll_appbar;

    // Whether one of the app's screens is in the foreground.
    public static boolean isAppInForeground = false;

    /**
     * The address text of a point, or "" when the geocoder has none. Never null, as Volley
     * refuses null params.
     */
    public static String getGeoAddress(Context context, double latitude, double longitude) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        Address address = getAddress(context, location);
        return address != null ? getStringAddress(address) : "";
    }

    // The geocoder's first address for the location, or null.
    public static Address getAddress(Context context, Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // The address lines joined as one line of text.
    public static String getStringAddress(Address address) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        return TextUtils.join(", ", lines);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void getOnResumeBackground(Context context) {
        isAppInForeground = true;
    }

    public static void getOnPouseBackground() {
        isAppInForeground = false;
    }
}
