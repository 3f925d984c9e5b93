/*
 * Reports whether the device has a connected network, asking the connectivity service afresh on
 * each call.
 */
package com.renvimex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class Class_ConnectionDetector {
    private final Context context;

    public Class_ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline, so the
        // method returns false instead of throwing.
        NetworkInfo info = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
