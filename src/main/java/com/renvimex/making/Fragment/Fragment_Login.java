/*
 * Checks the entered username and password, then posts them through Volley together with a text
 * describing the device. onCreateView links the views, asks for any storage, phone and location
 * permissions not yet granted, and builds mobileInfo, all before any request can be sent. A
 * success reply also copies two location-tracking settings into static fields of
 * GetLocationUsingGoogleApi and saves the tracking values and attendance state next to the session
 * values. The other known statuses each show a toast. Both request callbacks return early once the
 * fragment has no activity.
 */
package com.renvimex.making.Fragment;

import android.Manifest;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.renvimex.Class_Global;
import com.renvimex.R;
import com.renvimex.making.Activity.Act_Home;
import com.renvimex.utils.App;
import com.renvimex.utils.Class_ConnectionDetector;
import com.renvimex.utils.GetLocationUsingGoogleApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. It posts the credentials to user_login and, on "success", stores the session
 * values in the "RenviMex" preferences, then starts Act_Home and finishes the host
 * activity.
 */
public class Fragment_Login extends Fragment {
    View rootView;
    EditText et_username, et_password;
    LinearLayout xml_login;
    /**
     * Checked before each login so no request is queued while offline.
     */
    Class_ConnectionDetector cd;
    Button btn_sign_up;
    ArrayList<HashMap<String, Object>> MyArrList_Login;
    /**
     * Set by sign_up and read later by getParams when Volley builds the request body, so they hold
     * the values from the last click.
     */
    String str_username, str_password;
    /**
     * Each login creates a new dialog, and whichever callback runs dismisses it.
     */
    ProgressDialog dialog;
    //Runtime permission
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Built by getMobileInfo as MODEL_<maker model>#APK_<versionName>#API_<sdk int>#OS_<release>.
     * A part whose lookup failed is left as an empty string.
     */
    private String mobileInfo = "";
    private String model = "";
    private String apkVersion = "";
    private String apiVersion = "";
    private String sdkVersion = "";
    private String firebaseToken = "";

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public Fragment_Login() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_login, container, false);
        cd = new Class_ConnectionDetector(getActivity());
        MyArrList_Login = new ArrayList<HashMap<String, Object>>();
        // init needs rootView, which is set just above.
        init();
        //Runtime permission

        allowPermissions();

        // Runs at creation, so mobileInfo is ready before the button can send anything.
        getMobileInfo();

        return rootView;
    }

    private void init() {

        xml_login = rootView.findViewById(R.id.xml_login);
        et_password = rootView.findViewById(R.id.et_password);
        et_username = rootView.findViewById(R.id.et_username);
        btn_sign_up = rootView.findViewById(R.id.btn_sign_up);

        btn_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign_up();
            }
        });

    }

    /**
     * Trims both fields and checks the username first, then the password, then the connection.
     * Only when all three pass does LoginUser send the request; each failure shows one toast and
     * sends nothing.
     */
    public void sign_up() {

        str_username = et_username.getText().toString().trim();
        str_password = et_password.getText().toString().trim();
        if (str_username.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Username", Toast.LENGTH_SHORT).show();
        } else if (str_password.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Password", Toast.LENGTH_SHORT).show();
        } else {
            if (cd.isConnectingToInternet()) {
                LoginUser();
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Shows a progress dialog that cannot be cancelled, then queues a form-encoded POST to the
     * login endpoint. The dialog is dismissed in the response or error callback.
     */
    private void LoginUser() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "user_login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The screen was rotated or left while the request was open: this
                        // fragment no longer has an activity, nor its dialog a window.
                        if (getActivity() == null) {
                            return;
                        }

                        try {
                            // The dialog is dismissed before parsing, so a JSON error still closes
                            // it before the error toast.
                            dialog.dismiss();
                            JSONObject res = new JSONObject(response);
                            // getString throws if status is missing, which leads to the catch and
                            // the server-error toast.
                            String status = res.getString("status");

                            // Any status other than the four handled here closes the dialog and
                            // shows nothing, leaving the login screen as it is.
                            if (status.equals("success")) {

                                String user_id = res.getString("user_id");
                                String user_name = res.getString("user_name");
                                String user_type = res.getString("user_type");
                                // getInt and getDouble throw when a key is missing or not numeric.
                                // The catch below then skips the rest of the branch, so nothing is
                                // saved, the error toast shows and the screen stays on login.
                                int minLocationRadius = res.getInt("minLocationRadius");
                                int minLocationCheckCount = res.getInt("minLocationCheckCount");
                                int locationTryTimeout = res.getInt("locationTryTimeout");
                                double lastLatitude = res.getDouble("lastLatitude");
                                double lastLongitude = res.getDouble("lastLongitude");
                                // These static values take effect at once in this process. The
                                // same values, and locationTryTimeout, are also saved to
                                // preferences below.
                                GetLocationUsingGoogleApi.MIN_LOCATION_RADIUS = minLocationRadius;
                                GetLocationUsingGoogleApi.MIN_LOCATION_CHECK_COUNT = minLocationCheckCount;


                                // If the reply has no inPunch key, attend_date stays empty and
                                // isAttend stays false.
                                String attend_date = "";
                                boolean isAttend = false;

                                if (res.has("inPunch")) {

                                    String tempIsAttend = res.getString("inPunch");

                                    // Only the exact text "true" after trimming counts; for
                                    // example "True" or "1" gives false.
                                    if (tempIsAttend != null && tempIsAttend.trim().equals("true")) {
                                        isAttend = true;
                                    } else {
                                        isAttend = false;
                                    }

                                    // Whenever inPunch is present, today's date is stored with it,
                                    // whatever its value.
                                    Calendar calendar = Calendar.getInstance();

                                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                    attend_date = dateFormat.format(calendar.getTime());
                                }

                                SharedPreferences preferences = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);

                                SharedPreferences.Editor editor = preferences.edit();

                                editor.putString("user_id", user_id);
                                editor.putString("user_name", user_name);
                                editor.putString("user_type", user_type);
                                editor.putBoolean("isAttend", isAttend);
                                editor.putString("attend_date", attend_date);
                                editor.putString("is_login", "yes");

                                editor.putInt("minLocationRadius", minLocationRadius);
                                editor.putInt("minLocationCheckCount", minLocationCheckCount);
                                editor.putInt("locationTryTimeout", locationTryTimeout);

                                // SharedPreferences has no double setter, so the coordinates are
                                // narrowed to float, which keeps about seven significant digits.
                                editor.putFloat("lastLatitude", (float) lastLatitude);
                                editor.putFloat("lastLongitude", (float) lastLongitude);

                                // finally save your changes
                                editor.commit();

                                Intent i = new Intent(getActivity(), Act_Home.class);
                                startActivity(i);
                                // Finishing the host activity means Back from the home screen does
                                // not return to login.
                                getActivity().finish();


                            } else if (status.equals("invalid_user")) {

                                // invalid_user and error show the same message.
                                Toast.makeText(getActivity(), "Invalid Username or password..!!", Toast.LENGTH_SHORT).show();
                            } else if (status.equals("error")) {

                                Toast.makeText(getActivity(), "Invalid Username or password..!!", Toast.LENGTH_SHORT).show();
                            } else if (status.equals("deactive_user")) {
                                Toast.makeText(getActivity(), "Account Activation is required by Admin.!!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Also reached when a success reply lacks one of the required keys, as
                            // the comment above explains.
                            Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same guard as in the success callback: without an activity there is no
                        // window for the dialog or the toast.
                        if (getActivity() == null) {
                            return;
                        }
                        dialog.dismiss();
                        Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", str_username);
                params.put("password", str_password);

                params.put("mobileInfo", mobileInfo);

                return params;
            }
        };


        // Each attempt waits up to 25000 ms. With Volley's default single retry and backoff
        // multiplier of 1, the retry waits 50000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The shared queue comes from App rather than a new queue for each login.
        RequestQueue queue = App.getRequestQueue(getActivity());
        queue.add(postRequest);
    }

    /**
     * Checks five permissions and asks for only those not yet granted, in a single dialog; if all
     * are granted, no request is made. Nothing here waits for the answer.
     */
    private void allowPermissions() {
        int storagePermissionResult = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int storagePermissionResult2 = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationPermissionResult = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);

        int locationPermissionResult2 = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION);

        int callPermissionResult = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE);
        //permission not  granted, Show to the user
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storagePermissionResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (storagePermissionResult2 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (callPermissionResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (locationPermissionResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (locationPermissionResult2 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Each part is filled in its own try, so one failed lookup leaves only that part empty and the
     * others are still filled.
     */
    public void getMobileInfo() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String mModel = Build.MODEL;
            // Avoids repeating the maker's name. With maker "Foo" and model "Foo 10" the result is
            // "MODEL_Foo 10"; with model "X10" it is "MODEL_Foo X10".
            if (mModel.startsWith(manufacturer)) {
                model = "MODEL_" + mModel;
            } else {
                model = "MODEL_" + manufacturer + " " + mModel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The versionName of this app's own package.
            apkVersion = "#APK_" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            apiVersion = "#API_" + String.valueOf(android.os.Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Kept in its own field; it is not part of mobileInfo.
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sdkVersion = "#OS_" + android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The concatenation order fixes the layout of the text that getParams sends as
            // mobileInfo.
            mobileInfo = model + apkVersion + apiVersion + sdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        // Class_Global.getOnResumeBackground is called before the framework's onResume, and the
        // matching pause call before onPause.
        Class_Global.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        Class_Global.getOnPouseBackground();
        super.onPause();
    }

}
