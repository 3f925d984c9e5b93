/*
 * The constructor does all the work: it builds a device description and reads the Firebase token,
 * then queues one POST to update_mobile_info on the shared Volley queue. The response and any
 * error are ignored.
 */
package com.renvimex.utils;

import android.content.Context;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renvimex.Class_Global;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the device's info for a user to the server as soon as it is made. The info has the form
 * Fragment_Login sends as mobileInfo; the Firebase token goes with it where one can be had.
 */
public class UpdateMobileInfo {

    public UpdateMobileInfo(Context context, final String userId, final String userType) {
        // Adds the maker only when the model name does not already start with it (case-sensitive):
        // model "M20" from maker "Maker" gives "Maker M20", while model "Maker M20" stays as is.
        String model = Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;
        // Stays empty if the package lookup fails, so the string then carries "APK_" with no
        // version.
        String apkVersion = "";
        try {
            apkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fields are joined with '#', each under its own prefix, e.g. MODEL_Maker
        // M20#APK_1.0#API_30#OS_11.
        final String mobileInfo = "MODEL_" + model + "#APK_" + apkVersion + "#API_" + Build.VERSION.SDK_INT
                + "#OS_" + Build.VERSION.RELEASE;
        String token = null;
        try {
            token = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A token that could not be had, whether thrown or null, is sent as an empty string so the
        // parameter is always present.
        final String firebaseToken = token != null ? token : "";

        StringRequest request = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "update_mobile_info",
                response -> {
                }, error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("user_type", userType);
                params.put("mobileInfo", mobileInfo);
                params.put("firebaseToken", firebaseToken);
                return params;
            }
        };
        // Allows 25 seconds per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getRequestQueue(context).add(request);
    }
}
