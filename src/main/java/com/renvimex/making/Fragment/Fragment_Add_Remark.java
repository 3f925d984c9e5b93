/*
 * A fragment that lists the remarks for one outlet and lets the user post a new remark tagged with
 * the device location. On creation it reads the outlet id and a reference coordinate from its
 * arguments, then fetches existing remarks with a POST to remark_list and shows them in a
 * RecyclerView. Submitting checks the text and connectivity, then refreshLocation registers
 * localBroadcastReceiver, shows a progress dialog with a fallback timer, and asks the shared
 * GetLocationUsingGoogleApi for updates. A broadcast carrying latitude and longitude triggers
 * submit_remark, which POSTs add_remark. The button's enabled state, isProcessing,
 * callSubmitFunction and the shared dialog field carry state across these asynchronous steps.
 */
package com.renvimex.making.Fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renvimex.Class_Global;
import com.renvimex.R;
import com.renvimex.making.Activity.Act_Home;
import com.renvimex.utils.App;
import com.renvimex.utils.Class_ConnectionDetector;
import com.renvimex.utils.GPSTracker;
import com.renvimex.utils.GetLocationUsingGoogleApi;
import com.renvimex.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Add_Remark extends Fragment {
    private View rootview;
    RecyclerView rv_pin_location;
    /**
     * Filled by getLocation, and read by onResume and by the timeout fallback in showDialog; a
     * value of 0.0 means no location was found.
     */
    double latitude, longitude;
    private String status;
    /**
     * Rows parsed from remark_list; each map holds five string fields, and the adapter keeps a
     * reference to this same list.
     */
    ArrayList<HashMap<String, Object>> MyArrList_Remark;
    private EditText et_date, et_remark;
    private Button btn_submit;
    private String user_id, str_remark;
    GPSTracker gps;
    LinearLayout ll_back, ll_logo, ll_menu;
    Class_ConnectionDetector cd;
    private ProgressDialog dialog;
    private FrameLayout xml_add_remark;
    private String outlet_id;
    /**
     * True from the moment submitting starts until the add_remark request finishes or the location
     * turns out to be zero. While it is set, further taps on the button are ignored.
     */
    private boolean isProcessing = false;

    /**
     * Set by refreshLocation, so only the first location broadcast after a submit tap leads to
     * submit_remark; the receiver clears it afterwards.
     */
    private boolean callSubmitFunction = false;
    Utilities utilities;

    /**
     * Timer that fires progressRunnable when no location arrives in time; the receiver cancels it.
     */
    private Handler pdCanceller;
    private Runnable progressRunnable;
    /**
     * Reference position from the arguments. onResume compares the current location against it.
     */
    Double OldLatittude, OldLongittude;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shows the shared app bar, logo and menu, reads the arguments and preferences, fills in
        // today's date, wires the submit button, and loads the remark list if the device is
        // online.
        rootview = inflater.inflate(R.layout.xml_add_remark, container, false);

        utilities = new Utilities(getActivity());
        cd = new Class_ConnectionDetector(getActivity());
        Class_Global.ll_appbar.setVisibility(View.VISIBLE);
        ll_logo = getActivity().findViewById(R.id.ll_logo);
        ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);

        Bundle args = getArguments();
        if(args != null) {
            outlet_id = args.getString("outlet_id");
            // getDouble returns 0 for a missing key, so a bundle without coordinates puts the
            // reference at 0,0.
            OldLatittude=args.getDouble("latitude",0) ;
            OldLongittude=args.getDouble("longitude",0) ;
        }

        // Fills latitude and longitude early so that onResume has a value to compare.
        getLocation();
        SharedPreferences preferences = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        // Seconds to wait for a location before falling back. The value is used by showDialog.
        locationTryTimeout = preferences.getInt("locationTryTimeout", 30);

        xml_add_remark = rootview.findViewById(R.id.xml_add_remark);
        rv_pin_location = rootview.findViewById(R.id.rv_remark);
        et_remark = rootview.findViewById(R.id.et_remark);
        et_date = rootview.findViewById(R.id.et_date);

        MyArrList_Remark = new ArrayList<HashMap<String, Object>>();

        // The pattern dd-MMM-yyyy gives day, short month name and four-digit year. The field is
        // only for display: it is disabled, and submit_remark does not send it.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(c.getTime());
        et_date.setText(formattedDate);
        et_date.setEnabled(false);

        btn_submit = rootview.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps while a submit is waiting for a location or a server reply.
                if(isProcessing) {
                    return;
                }

                // The text is trimmed, so a remark made only of spaces counts as empty and is
                // rejected.
                str_remark = et_remark.getText().toString().trim();
                if (str_remark.length() < 1) {
                    Toast.makeText(getActivity(), "Please Enter Remark..!", Toast.LENGTH_SHORT).show();
                } else {
                    if (cd.isConnectingToInternet()) {

                        // Submission goes on asynchronously: the location broadcast leads to
                        // submit_remark.
                        refreshLocation();

                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        if (cd.isConnectingToInternet()) {
            get_remark_list();
        } else {

            // The offline toast is posted 200 ms later instead of being shown while the view is
            // still being built.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            };
            handler.postDelayed(runnable, 200);

        }
        return rootview;
    }

    /**
     * Disables submitting, starts listening for location broadcasts, shows the waiting dialog with
     * its timeout, then requests fresh location updates. From Oreo up the receiver is registered
     * in its not-exported form.
     */
    private void refreshLocation(){
        btn_submit.setEnabled(false);
        isProcessing = true;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(localBroadcastReceiver,
                    new IntentFilter(Class_Global.BROADCAST_NAME), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(localBroadcastReceiver,
                    new IntentFilter(Class_Global.BROADCAST_NAME));
        }

        showDialog();

        // Resets the static counters and the count flag on GetLocationUsingGoogleApi before each
        // new request for updates.
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;

        Act_Home.getLocationUsingGoogleApi.mRequestLocationUpdates();


        // The flag is set after the request, and the receiver only checks it when a broadcast
        // arrives.
        callSubmitFunction = true;

    }

    /**
     * Shows a non-cancelable dialog and POSTs outlet_id to remark_list. The success path hands the
     * body to Parse_Remark_ist, and the error path shows a toast. The timeout is 25000 ms with
     * Volley's default retry count and backoff.
     */
    private void get_remark_list() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading.. !");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest strpost = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "remark_list", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dialog is dismissed before parsing, so it closes even when parsing throws.
                dialog.dismiss();
                try {
                    Parse_Remark_ist(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment may have been detached before the reply came; without an activity
                // there is nothing to toast into.
                if (getActivity() == null) {
                    return;
                }
                dialog.dismiss();
                Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("outlet_id", outlet_id);
                return params;
            }
        };
        int socketTimeout = 25000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strpost.setRetryPolicy(policy);
        // Every call goes through the app's one queue.
        RequestQueue queue = App.getRequestQueue(getActivity());
        queue.add(strpost);
    }

    /**
     * A status of "success" with a non-empty data array appends one map per element and attaches a
     * new adapter. An empty array or the status "no_records" only shows a toast, and any other
     * status does nothing.
     */
    private void Parse_Remark_ist(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            status = jsonObject.getString("status");

            if (status.equals("success")) {
                JSONArray data = jsonObject.getJSONArray("data");
                if (data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {

                        // getString throws when any of the five keys is missing, which ends the
                        // loop and falls to the outer catch. Rows added before the failure stay in
                        // the list but are never shown.
                        JSONObject jsonObjectData = data.getJSONObject(i);
                        HashMap<String, Object> mm = new HashMap<String, Object>();

                        mm.put("fld_adm_name", jsonObjectData.getString("fld_adm_name"));
                        // fld_outlet_name is stored in the row but the adapter never displays it.
                        mm.put("fld_outlet_name", jsonObjectData.getString("fld_outlet_name"));
                        mm.put("fld_date", jsonObjectData.getString("fld_date"));
                        mm.put("fld_time", jsonObjectData.getString("fld_time"));
                        mm.put("fld_remark", jsonObjectData.getString("fld_remark"));
                        MyArrList_Remark.add(mm);
                    }

                    // A fresh adapter and layout manager are set on every successful parse.
                    Remark_List_Adapter adapter = new Remark_List_Adapter(MyArrList_Remark);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    rv_pin_location.setLayoutManager(mLayoutManager);
                    rv_pin_location.setItemAnimator(new DefaultItemAnimator());
                    rv_pin_location.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(getActivity(), "No records found..!", Toast.LENGTH_SHORT).show();
                }

            } else if (status.equals("no_records")) {
                Toast.makeText(getActivity(), "No record found..!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Every parse failure, including malformed JSON, ends up in this catch.
            Toast.makeText(getActivity(), "No internet connection..!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Handles broadcasts of Class_Global.BROADCAST_NAME. It cancels the fallback timer first and
     * acts only when callSubmitFunction is set, so stray broadcasts are ignored.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try{
                if (progressRunnable != null && pdCanceller != null) {
                    // Without this, the timeout runnable could fire after a real fix had arrived.
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                if(callSubmitFunction) {
                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // A missing extra defaults to 0, which submit_remark treats as no location.
                    final double lat = intent.getDoubleExtra("latitude", 0);
                    final double longitd = intent.getDoubleExtra("longitude", 0);
                    submit_remark(lat, longitd);
                    // Cleared after the call, so a second broadcast does not post the remark
                    // twice.
                    callSubmitFunction = false;

                } else {
                    callSubmitFunction = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is also unregistered after each add_remark reply, so here it may not be
        // registered at all.
        unregisterReceiver();
    }

    public void unregisterReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which this catch absorbs.
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a new dialog and posts the remark only when both coordinates are nonzero; otherwise it
     * restores the button and shows an alert. In both reply paths the dialog is dismissed, the
     * receiver is unregistered and the button is enabled again.
     */
    private void submit_remark(final double lat, final double longitd) {

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading..!");
        dialog.setCancelable(false);
        dialog.show();

        // For example, if lat is 0.0 because the broadcast lacked the extra, the request is
        // skipped and the alert branch runs instead.
        if (lat != 0.0 && longitd != 0.0){

            StringRequest strpost = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "add_remark", new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (getActivity() == null) {
                        return;
                    }
                    dialog.dismiss();
                    // Unregistering here lets the next submit register the receiver again.
                    unregisterReceiver();
                    // The button is free again for a retry; a success leaves the page anyway.
                    btn_submit.setEnabled(true);
                    isProcessing = false;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        if (status.equals("success")) {

                            utilities.truncateDatabase();

                            SharedPreferences preferences = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // The fix is stored as a float and becomes the reference point for
                            // differenceByAndroid on the next submit.
                            editor.putFloat("lastLatitude", (float)lat);
                            editor.putFloat("lastLongitude", (float)longitd);
                            editor.commit();

                            Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
                            // On success the fragment pops itself off the back stack.
                            getActivity().getFragmentManager().popBackStack();
                            try {
                                // getCurrentFocus can return null, and the resulting exception is
                                // swallowed on purpose so the success path still completes.
                                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception e) {

                            }

                        } else if (status.equals("error")) {
                            // A status other than "success" or "error" produces no message.
                            Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() == null) {
                        return;
                    }
                    dialog.dismiss();
                    unregisterReceiver();
                    btn_submit.setEnabled(true);
                    isProcessing = false;
                    Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    // Builds the distance between the previous submitted fix and this one.
                    // distanceTo returns meters, so a move of 0.001 degrees of latitude gives
                    // about 111.
                    Location location = new Location("");
                    Location newLocation = new Location("");
                    newLocation.setLatitude(lat);
                    newLocation.setLongitude(longitd);

                    SharedPreferences preferences = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
                    location.setLatitude(preferences.getFloat("lastLatitude", 0));
                    location.setLongitude(preferences.getFloat("lastLongitude", 0));

                    double differenceByAndroid = 0;
                    // With no stored fix the stored latitude reads as 0, and the distance stays 0.
                    if(location.getLatitude() != 0) {
                        differenceByAndroid = location.distanceTo(newLocation);
                    }

                    // Along with the chosen coordinates, the raw network and GPS readings from
                    // Act_Home.gpsTracker, a geocoded address and the route history are sent for
                    // the server to compare.
                    params.put("locationHistoryString", utilities.getLocationRouteHistory());
                    params.put("differenceByAndroid", String.valueOf(differenceByAndroid));

                    params.put("user_id", user_id);
                    params.put("outlet_id", outlet_id);
                    params.put("remark", str_remark);
                    params.put("latitude", String.valueOf(lat));
                    params.put("longitude", String.valueOf(longitd));

                    params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                    params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                    params.put("geoAddress", Class_Global.getGeoAddress(getActivity(), lat, longitd));


                    return params;
                }
            };
            // The request gives up after 25000 ms.
            int socketTimeout = 25000;
            // No retry: a retried POST could store the same remark twice.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strpost.setRetryPolicy(policy);
            RequestQueue queue = App.getRequestQueue(getActivity());
            queue.add(strpost);

        } else{
            // Only the button and isProcessing are restored here; callSubmitFunction was already
            // cleared by the receiver.
            dialog.dismiss();
            btn_submit.setEnabled(true);
            isProcessing = false;
            AlertDialog.Builder alertDialog=new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        // The Ok button only closes the alert.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }

        }


    /**
     * Tries the shared GetLocationUsingGoogleApi twice, creating a new instance whenever it is
     * missing or has no fix. If both tries fail, it falls back to the currentLatitude and
     * currentLongitude strings in preferences. The fields are not cleared first, so an earlier
     * nonzero value survives when every source yields nothing.
     */
    public void getLocation() {

        if(Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() &&
                Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }
        if (latitude == 0.0 || longitude == 0.0){
            if(Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() &&
                    Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }
        // Fall back to the last location stored in preferences
        if (latitude == 0.0 || longitude == 0.0){
            SharedPreferences preferences = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
            String currentLatitude = preferences.getString("currentLatitude", "0");
            String currentLongitude = preferences.getString("currentLongitude", "0");
            // An empty stored string gives 0.0 instead of being parsed. For example, "" trims to
            // length 0 and returns 0.0.
            latitude = currentLatitude.trim().length()>0 ? Double.parseDouble(currentLatitude) : 0.0;
            longitude = currentLongitude.trim().length() > 0 ? Double.parseDouble(currentLongitude) : 0.0;
        }
    }

    /**
     * Loaded in onCreateView from preferences; the default is 30.
     */
    int locationTryTimeout;
    /**
     * Reassigns the shared dialog field, which is the same dialog the receiver and the timeout
     * runnable dismiss.
     */
    private void showDialog(){
        final Context mContext = getActivity();
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();


        // If no location arrives in time, broadcast the best known location instead
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try{
                    // The dialog still showing means no location broadcast has been handled yet,
                    // so this fallback is still needed.
                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                        // mContext is captured when the dialog is created, so the fallback does
                        // not depend on getActivity when it fires.
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        pdCanceller = new Handler();
        // locationTryTimeout is in seconds, so the stored default of 30 waits 30 s before the
        // fallback location is used.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout*1000);
    }

    @Override
    public void onResume() {

        // Checks whether the user is still near the reference point from the arguments. More than
        // 300 m away, for example about 334 m for a shift of 0.003 degrees of latitude, opens
        // Act_Home.
        getLocation();

        Location NewLocation = new Location("locationA");
        NewLocation.setLatitude(OldLatittude);
        NewLocation.setLongitude(OldLongittude);

        Location locationA = new Location("locationA");
        locationA.setLatitude(latitude);
        locationA.setLongitude(longitude);
        double distanceInMeters = NewLocation.distanceTo(locationA);

        // With no coordinates in the arguments the reference is 0,0, so almost any real position
        // is well beyond 300 m.
        if(distanceInMeters > 300) {

            Intent it=new Intent(getActivity(), Act_Home.class);
            getActivity().startActivity(it);

        }

        Class_Global.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        Class_Global.getOnPouseBackground();
        super.onPause();
    }

    /**
     * Binds each row map to a list_item_remark view. It shares MyArrList_Remark by reference
     * instead of copying it.
     */
    class Remark_List_Adapter extends RecyclerView.Adapter<Remark_List_Adapter.MyViewHolder> {

        ArrayList<HashMap<String, Object>> MyArrList_pin_location;

        public Remark_List_Adapter(ArrayList<HashMap<String, Object>> ArrList_pin_location) {
            MyArrList_pin_location = ArrList_pin_location;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_remark, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(Remark_List_Adapter.MyViewHolder holder, final int position) {

            // Parse_Remark_ist always puts all four of these keys, so toString does not meet a
            // null here.
            String emp_name = MyArrList_pin_location.get(position).get("fld_adm_name").toString();
            String fld_date = MyArrList_pin_location.get(position).get("fld_date").toString();
            String fld_time = MyArrList_pin_location.get(position).get("fld_time").toString();
            String fld_remark = MyArrList_pin_location.get(position).get("fld_remark").toString();
            String show_date = "-";
            // Reorders a YYYY-MM-DD string to DD-MM-YYYY. The zero date, or a value with fewer
            // than three parts, leaves "-", because the index error is caught.
            if (!fld_date.equals("0000-00-00")) {

                try {
                    String[] dt = fld_date.split("-");
                    String day = dt[2];
                    String month = dt[1];
                    String year = dt[0];
                    show_date = day + "-" + month + "-" + year;
                }
                catch (Exception e){

                }
            }

            holder.tv_emp_name.setText(emp_name);
            holder.tv_date.setText(show_date+"\n"+ fld_time);
            holder.tv_remark.setText(fld_remark);

        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so holders are not shared
            // between positions.
            return position;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return !(MyArrList_pin_location == null) ? MyArrList_pin_location.size() : 0;
        }

        /**
         * Caches the three TextViews of a row so binding does not look them up again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_date, tv_emp_name, tv_remark;


            public MyViewHolder(View view) {
                super(view);
                tv_date = view.findViewById(R.id.tv_date);
                tv_emp_name = view.findViewById(R.id.tv_emp_name);
                tv_remark = view.findViewById(R.id.tv_remark);

            }
        }
    }
}
