/*
 * Reads and deletes the route points stored in the greenDAO table, and sends the location
 * broadcast. getLocationRouteHistory serializes every stored point, oldest first, and
 * truncateDatabase removes every row of the table.
 */
package com.renvimex.utils;

import android.content.Context;
import android.content.Intent;

import com.renvimex.Class_Global;
import com.renvimex.greendaodb.TblLocationMaster;
import com.renvimex.greendaodb.TblLocationMasterDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The recorded route (TblLocationMaster) and the location broadcast.
 */
public class Utilities {
    private final TblLocationMasterDao tblLocationMasterDao;

    public Utilities(Context context) {
        // The DAO comes from the App's session, so the context's application must be an App or the
        // cast fails.
        tblLocationMasterDao = ((App) context.getApplicationContext()).getDaoSession().getTblLocationMasterDao();
    }

    /**
     * The recorded route points, oldest first, as a JSON array; "[]" when there are none.
     */
    public String getLocationRouteHistory() {
        JSONArray points = new JSONArray();
        // Dates are stored as epoch milliseconds and formatted in the device's default time zone;
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            for (TblLocationMaster point : tblLocationMasterDao.queryBuilder()
                    .orderAsc(TblLocationMasterDao.Properties.Date).list()) {
                // Each point becomes one object holding its coordinates, the formatted date and
                // the three distances stored with it.
                points.put(new JSONObject()
                        .put("latitude", point.getLatitude())
                        .put("longitude", point.getLongitude())
                        .put("date", format.format(new Date(point.getDate())))
                        .put("locationDiffByAndroid", point.getLocationDiffByAndroid())
                        .put("locationDiffByHaversine", point.getLocationDiffByHaversine())
                        .put("locationDiffByInverse", point.getLocationDiffByInverse()));
            }
        } catch (JSONException e) {
            // A JSON error ends the loop early; the points added before it are still returned.
            e.printStackTrace();
        }
        return points.toString();
    }

    // Deletes the recorded route once a request that carried it has succeeded.
    public void truncateDatabase() {
        tblLocationMasterDao.deleteAll();
    }

    // Sends the location broadcast to this app only.
    public void broadcastLocation(Context context, double latitude, double longitude) {
        Intent intent = new Intent(Class_Global.BROADCAST_NAME);
        // Setting the package limits delivery to receivers in this app; the extras carry the
        // coordinates as doubles.
        intent.setPackage(context.getPackageName());
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        context.sendBroadcast(intent);
    }
}
