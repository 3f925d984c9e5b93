/*
 * Shows a form for a shop's details and sends it to the server, either as a new record pinned at
 * the device's current location or as an update to a record passed in the fragment arguments.
 * onCreateView wires the views, fills the form in update mode and starts a chained load: the state
 * list from get_state, then on state selection the districts with their talukas from
 * get_district_taluka, then the taluka list of the selected district. The submit button validates
 * the fields, and a new record also needs a location fix. Without one it sets callSubmitFunction
 * and waits for MyLocationHelper or the broadcast receiver to deliver coordinates and resume the
 * send. The click handler and the request callbacks share isProcessing, the shared ProgressDialog
 * field and the str_ fields.
 */
package com.renvimex.making.Fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renvimex.Class_Global;
import com.renvimex.R;
import com.renvimex.making.Activity.Act_Home;
import com.renvimex.model.Model_Spinner_District;
import com.renvimex.model.Model_Spinner_State;
import com.renvimex.model.Model_Spinner_Taluka;
import com.renvimex.utils.App;
import com.renvimex.utils.Class_ConnectionDetector;
import com.renvimex.utils.GPSTracker;
import com.renvimex.utils.GetLocationUsingGoogleApi;
import com.renvimex.utils.MyLocationHelper;
import com.renvimex.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

/**
 * Extends the platform android.app.Fragment, so getActivity() and getFragmentManager() come from
 * the framework class. Volley callbacks check getActivity() for null because a reply can arrive
 * after the fragment is detached.
 */
public class Fragment_Outlet_Details extends Fragment
{
    FrameLayout xml_outlet_details;
    View rootview;
    EditText et_outlet_name,et_remark,et_contact_person,et_mobile_no,et_mobile_no2,et_email,etGstNo,
            et_address,et_pesticides_licence;
    Button btn_submit;
    Spinner spinner_dist_name,spinner_taluka_name,spinner_state_name;
    private ArrayAdapter<Model_Spinner_District> arrayadapter_district;
    private ArrayAdapter<Model_Spinner_Taluka> arrayadapter_taluka;
    private ArrayAdapter<Model_Spinner_State> arrayadapter_state;
    LinearLayout ll_logo,ll_menu,ll_back;
    ProgressDialog dialog;
    TelephonyManager telephonyManager;
    Class_ConnectionDetector cd;
    Utilities utilities;
    /**
     * Seconds that showDialog waits for a fix. It is read from preferences with a default of 30
     * and multiplied by 1000 when posted, so 30 becomes a 30000 ms delay.
     */
    int locationTryTimeout;
    /**
     * State and district names from the geocoded address of a fix. stateByGps preselects the state
     * spinner through getStatePosition.
     */
    private String stateByGps, distByGps;
    /**
     * Handler and runnable that showDialog uses to end the location wait. The receiver removes the
     * runnable once coordinates arrive, so it does not fire afterwards.
     */
    private Handler pdCanceller;
    private Runnable progressRunnable;
    /**
     * True from the start of a submit or update until its response or error comes back, or until
     * submit finds no coordinates. The click handler ignores taps while it is set.
     */
    private boolean isProcessing = false;
    /**
     * Set when submit is tapped with no fix yet. Whichever arrives first, a location update or the
     * broadcast, sends the form and clears it. The broadcast clears it even when nothing is
     * pending.
     */
    private boolean callSubmitFunction = false;
    /**
     * Mirrors is_update being "yes" in the arguments. It decides in the click handler whether to
     * update or submit, and in onViewCreated whether a location helper is created at all.
     */
    boolean isUpdate = false;

    /**
     * Backing lists for the three spinner adapters. Index 0 of each holds a placeholder with ID
     * "0", which validation treats as nothing selected, and getStatePosition starts at 1 to skip
     * it.
     */
    private ArrayList<Model_Spinner_District> districtList = new ArrayList<Model_Spinner_District>();
    private ArrayList<Model_Spinner_Taluka> talukaList = new ArrayList<Model_Spinner_Taluka>();
    private ArrayList<Model_Spinner_State> stateList = new ArrayList<Model_Spinner_State>();
    /**
     * The text values are read from the form on each tap and sent by both requests. str_state,
     * str_district and str_taluka are instead set by the spinner listeners as the user picks, so
     * they track the current selection.
     */
    String str_outlet_name, str_contact_person, str_gst_no, str_mobile_no, str_mobile_no2, str_pesticides_licence, str_address,
            str_remark, str_district = "", str_taluka = "",str_email="",str_state="";
    /**
     * Values of an existing record from the fragment arguments. They fill the form and are matched
     * against spinner IDs to restore the saved state, district and taluka. is_update starts empty,
     * so it is unequal to "yes" when no arguments are given.
     */
    String fld_outlet_id, fld_outlet_name, fld_outlet_person, fld_outletper_mobile, fld_outlet_mobile, fld_outletper_email, fld_gst_no,
            fld_pesticides_licence, fld_outlet_address, fld_outlet_state, fld_outlet_district, fld_outlet_taluka, fld_outlet_city, fld_remark,is_update="";
    String fld_latitude, fld_longitude, fld_dist_name, fld_name;

    /**
     * Sent with every request. It stays "0" unless the stored login flag is "yes", in which case
     * it takes the stored user ID, or an empty string if none is stored.
     */
    String user_name, user_id = "0";
    /**
     * Filled by getLocation from the Google API helper or from stored preferences, with 0.0
     * meaning no value yet. Submit sends the coordinates passed to it rather than these fields,
     * while showDialog broadcasts these.
     */
    double latitude = 0.0, longitude = 0.0;
    int flag = 0;

    private String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootview = inflater.inflate(R.layout.xml_outlet_details, container, false);
        // Class_Global.ll_appbar is a static view shared across screens. This screen makes it and
        // the activity's logo and menu bars visible.
        Class_Global.ll_appbar.setVisibility(View.VISIBLE);
        ll_logo = getActivity().findViewById(R.id.ll_logo);
        ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);
        cd        = new Class_ConnectionDetector(getActivity());
        Bundle bundle = getArguments();
        SharedPreferences preferences = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
        String login = preferences.getString("is_login", "");
        locationTryTimeout = preferences.getInt("locationTryTimeout", 30);
        utilities = new Utilities(getActivity());
        // Only a stored "yes" loads the user. Any other value keeps user_id at "0".
        if (login.equals("yes"))
        {
            user_id = preferences.getString("user_id", "");
            user_name = preferences.getString("user_name", "");
        }

        // Called before the views are looked up. It replaces Act_Home.gpsTracker, which both
        // requests later read for the network and GPS coordinates they send.
        getLocation();
        xml_outlet_details = rootview.findViewById(R.id.xml_outlet_details);
        et_outlet_name = rootview.findViewById(R.id.et_outlet_name);
        et_contact_person = rootview.findViewById(R.id.et_contact_person);
        et_pesticides_licence = rootview.findViewById(R.id.et_pesticides_licence);

        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_mobile_no2 = rootview.findViewById(R.id.et_mobile_no2);
        et_email = rootview.findViewById(R.id.et_email);
        etGstNo = rootview.findViewById(R.id.etGstNo);
        et_address = rootview.findViewById(R.id.et_address);
        spinner_dist_name = rootview.findViewById(R.id.spinner_dist_name);
        spinner_taluka_name = rootview.findViewById(R.id.spinner_taluka_name);
        spinner_state_name = rootview.findViewById(R.id.spinner_state_name);
        et_remark = rootview.findViewById(R.id.et_remark);
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // The adapters wrap the same list objects that later code clears and refills, so a spinner
        // shows whatever its list holds when it is redrawn or reattached.
        arrayadapter_district = new ArrayAdapter<Model_Spinner_District>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_district.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayadapter_state = new ArrayAdapter<Model_Spinner_State>(getActivity(), R.layout.spinner_dropdown, stateList);
        arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
        // A placeholder district carries its own one-item taluka list, so selecting it fills the
        // taluka spinner with just "Select Taluka".
        ArrayList<Model_Spinner_Taluka> arraylist_taluka = new ArrayList<>();
        arraylist_taluka.add(new Model_Spinner_Taluka("0", "Select Taluka"));
        districtList.clear();
        districtList.add(new Model_Spinner_District("0", "Select District", arraylist_taluka));
        stateList.clear();
        stateList.add(new Model_Spinner_State("0","Select State"));
        arrayadapter_taluka = new ArrayAdapter<Model_Spinner_Taluka>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_taluka.setDropDownViewResource(R.layout.spinner_dropdown);

        spinner_state_name.setAdapter(arrayadapter_state);
        spinner_dist_name.setAdapter(arrayadapter_district);
        spinner_taluka_name.setAdapter(arrayadapter_taluka);

        // These new adapters wrap the same lists as the ones just attached. Later code calls
        // notifyDataSetChanged on them and then setAdapter, which is what puts them on the
        // spinners.
        arrayadapter_district   = new ArrayAdapter<Model_Spinner_District>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_taluka     = new ArrayAdapter<Model_Spinner_Taluka>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_state      = new ArrayAdapter<Model_Spinner_State>(getActivity(), R.layout.spinner_dropdown, stateList);

        // In update mode the state, district and taluka IDs are also copied into the str_ fields.
        // That way the record's IDs are in place before any spinner callback replaces them.
        if (bundle != null)
        {
            fld_outlet_id = bundle.getString("fld_outlet_id");
            fld_outlet_name = bundle.getString("fld_outlet_name");
            fld_outlet_person = bundle.getString("fld_outlet_person");
            fld_outletper_mobile = bundle.getString("fld_outletper_mobile");
            fld_outlet_mobile = bundle.getString("fld_outlet_mobile");
            fld_outletper_email = bundle.getString("fld_outletper_email");
            fld_gst_no = bundle.getString("fld_gst_no");
            fld_pesticides_licence = bundle.getString("fld_pesticides_licence");

            fld_outlet_address = bundle.getString("fld_outlet_address");
            fld_outlet_state = bundle.getString("fld_outlet_state");
            str_state = fld_outlet_state;

            fld_outlet_district = bundle.getString("fld_outlet_district");
            str_district = fld_outlet_district;

            fld_outlet_taluka = bundle.getString("fld_outlet_taluka");
            str_taluka = fld_outlet_taluka;

            fld_outlet_city = bundle.getString("fld_outlet_city");

            fld_remark = bundle.getString("fld_remark");

            fld_latitude = bundle.getString("fld_latitude");
            fld_longitude = bundle.getString("fld_longitude");
            fld_dist_name = bundle.getString("fld_dist_name");
            fld_name = bundle.getString("fld_name");
            is_update = bundle.getString("is_update");
            // Only the exact string "yes" turns on update mode.
            if (is_update.equals("yes"))
            {
                isUpdate = true;
            }
        }

        btn_submit = rootview.findViewById(R.id.btn_submit);
        // Row that MyLocationHelper's callbacks show while a fix is being sought and hide once it
        // arrives or the search ends.
        llLocationProgress = rootview.findViewById(R.id.llLocationProgress);

        btn_submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Set while a submit or update request is open. A further tap returns here without
                // reading the form.
                if (isProcessing)
                {
                    return;
                }

                // Fields are read and trimmed on each tap, so leading or trailing spaces don't
                // count towards the length checks below.
                str_outlet_name = et_outlet_name.getText().toString().trim();
                str_contact_person = et_contact_person.getText().toString().trim();
                str_gst_no = etGstNo.getText().toString().trim();
                str_mobile_no = et_mobile_no.getText().toString().trim();
                str_mobile_no2 = et_mobile_no2.getText().toString().trim();
                str_email = et_email.getText().toString().trim();
                str_pesticides_licence = et_pesticides_licence.getText().toString().trim();
                str_address = et_address.getText().toString().trim();
                str_remark = et_remark.getText().toString().trim();

                // Validation uses the IDs of the currently selected items. A null selection counts
                // as "0", the placeholder ID, and fails the same check.
                Model_Spinner_State model_spinner_state = (Model_Spinner_State) spinner_state_name.getSelectedItem();
                String stateId = (model_spinner_state != null) ? model_spinner_state.getState_id() : "0";

                Model_Spinner_District model_spinner_district = (Model_Spinner_District) spinner_dist_name.getSelectedItem();
                String districtId = (model_spinner_district != null) ? model_spinner_district.getDistrict_id() : "0";

                Model_Spinner_Taluka model_spinner_taluka = (Model_Spinner_Taluka) spinner_taluka_name.getSelectedItem();
                String talukaId = (model_spinner_taluka != null) ? model_spinner_taluka.getTaluka_id() : "0";

                // Checks run in order and stop at the first failure, which gets a toast, plus
                // focus when the failing input is a text field. Mobile numbers only need at least
                // 10 characters, so "98765" fails while an 11-character entry passes. GST number,
                // licence and remark are not checked.
                if (str_outlet_name.length() == 0)
                {
                    et_outlet_name.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Shop Name", Toast.LENGTH_SHORT).show();

                } else if (str_contact_person.length() == 0)
                {
                    et_contact_person.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Owner Name", Toast.LENGTH_SHORT).show();

                }
                else if (str_mobile_no.length() < 10)
                {
                    et_mobile_no.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Mobile No.", Toast.LENGTH_SHORT).show();

                } else if (str_mobile_no2.length() == 0 || str_mobile_no2.length() < 10)
                {
                    et_mobile_no2.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Alternate Mobile No.", Toast.LENGTH_SHORT).show();
                }
                else if (str_email.length() == 0 || !str_email.matches(regEx))
                {
                    et_email.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Email Id.!", Toast.LENGTH_SHORT).show();
                }
                else if (str_address.length() == 0)
                {
                    et_address.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_SHORT).show();
                }
                else if (stateId.equals("0"))
                {
                    Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_SHORT).show();
                }
                else if (districtId.equals("0"))
                {
                    Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_SHORT).show();
                }
                else if (talukaId.equals("0"))
                {
                    Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // With no connection the tap does nothing, showing no toast and sending no
                    // request.
                    if (cd.isConnectingToInternet())
                    {
                        // Updates skip the location step and send 0.0 for both coordinates.
                        if (isUpdate)
                        {
                            update_outlet_details(0.0, 0.0);
                        }
                        else
                        {
                            try
                            {
                                // location holds the last fix from MyLocationHelper. Without one
                                // the submit is deferred: callSubmitFunction is set, a new fix is
                                // requested, and onUpdateLoc or the receiver sends the form when
                                // coordinates arrive.
                                if (location != null)
                                {
                                    submit_new_outlet_details(location.getLatitude(), location.getLongitude());
                                }
                                else
                                {
                                    callSubmitFunction = true;
                                    if (locationHelper != null)
                                    {
                                        locationHelper.requestLocationUpdate();
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // Prefills the form in update mode. States are fetched only when a real state ID is
        // stored, because selecting that state is what triggers the district load. With a stored
        // ID of "0" the state spinner keeps only its placeholder, and submit stops at "Please
        // Select State".
        if (is_update.equals("yes"))
        {
            et_outlet_name.setText(fld_outlet_name);
            et_contact_person.setText(fld_outlet_person);
            et_pesticides_licence.setText(fld_pesticides_licence);
            etGstNo.setText(fld_gst_no);
            et_mobile_no.setText(fld_outletper_mobile);
            et_mobile_no2.setText(fld_outlet_mobile);
            et_email.setText(fld_outletper_email);
            et_address.setText(fld_outlet_address);
            et_remark.setText(fld_remark);

            if (fld_outlet_state != null && !fld_outlet_state.equals("0"))
            {
                getState();
            }
        }
        // Runs on each district selection, the placeholder included. It replaces the taluka list
        // with the selected district's talukas; the lists built in this file start with a "Select
        // Taluka" placeholder. In update mode it then selects the entry whose ID equals the stored
        // taluka, and the false argument makes the change without animation.
        spinner_dist_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Model_Spinner_District model_spinner_district = (Model_Spinner_District) spinner_dist_name.getSelectedItem();
                str_district = model_spinner_district.getDistrict_id();
                talukaList.clear();
                talukaList.addAll(model_spinner_district.getTalukaList());
                arrayadapter_taluka.notifyDataSetChanged();
                spinner_taluka_name.setAdapter(arrayadapter_taluka);

                if (is_update.equals("yes"))
                {
                    // The loop continues after a match, so if IDs repeat, the last match is the
                    // one selected.
                    for (int i = 0; i < talukaList.size(); i++)
                    {
                        String taluka_id = talukaList.get(i).getTaluka_id();
                        if (fld_outlet_taluka.equals(taluka_id))
                        {
                            if ((spinner_taluka_name.getAdapter().getCount()) > i)
                            {
                                spinner_taluka_name.setSelection(i, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // Records the chosen taluka ID for the request and moves focus to the remark field.
        spinner_taluka_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Model_Spinner_Taluka model_spinner_taluka = (Model_Spinner_Taluka) spinner_taluka_name.getSelectedItem();
                str_taluka = model_spinner_taluka.getTaluka_id();
                et_remark.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // A real state starts a district request for it. The placeholder ID "0" only records "0"
        // in str_state and leaves the district list as it is. When no item is selected at all, the
        // district list is reset to the placeholder alone.
        spinner_state_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Model_Spinner_State model_spinner_state = (Model_Spinner_State) spinner_state_name.getSelectedItem();
                if (model_spinner_state != null)
                {
                    str_state = model_spinner_state.getState_id();
                    if (model_spinner_state.getState_id() != null && !model_spinner_state.getState_id().equals("0"))
                    {
                        // Each selection of a real state issues a new request, and its reply
                        // rebuilds districtList through ParseJSON_District_taluka.
                        get_district_taluka(str_state);
                    }
                }
                else
                {
                    districtList.clear();
                    talukaList.clear();
                    ArrayList<Model_Spinner_Taluka> arraylist_taluka = new ArrayList<>();
                    arraylist_taluka.add(new Model_Spinner_Taluka("0", "Select Taluka"));
                    districtList.clear();
                    districtList.add(new Model_Spinner_District("0", "Select District", arraylist_taluka));
                    spinner_dist_name.setAdapter(arrayadapter_district);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // New records load states right away. In update mode they were loaded above only if a
        // state was stored.
        if (!is_update.equals("yes"))
        {
            if (cd.isConnectingToInternet())
            {
                getState();
            }
            else
            {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

        return rootview;
    }

    /**
     * Posts user_id to get_state and appends each returned fld_state_id and fld_name after the
     * placeholder already in stateList. A non-cancelable progress dialog stays up until the reply
     * or the error. In update mode the stored state is then selected, which loads its districts
     * through the state listener. An empty array adds nothing and leaves only the placeholder.
     */
    private void getState()
    {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "get_state", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // A detached fragment returns here before any view or context is touched.
                if (getActivity() == null)
                {
                    return;
                }
                dialog.dismiss();
                try
                {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0)
                    {
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            stateList.add(new Model_Spinner_State(jsonObject.getString("fld_state_id"), jsonObject.getString("fld_name")));
                            // The adapter is rebuilt and reattached after each added row, so the
                            // spinner ends up on an adapter over the full list.
                            arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, stateList);
                            arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
                            spinner_state_name.setAdapter(arrayadapter_state);
                        }
                        // fld_outlet_state is compared with each loaded ID. Selecting the match
                        // fires the state listener, which requests that state's districts.
                        if (is_update.equals("yes"))
                        {
                            for (int i = 0; i < stateList.size(); i++)
                            {
                                String state_id = stateList.get(i).getState_id();
                                if (fld_outlet_state.equals(state_id))
                                {
                                    if ((spinner_state_name.getAdapter().getCount()) > i)
                                    {
                                        spinner_state_name.setSelection(i);
                                    }
                                }
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (getActivity() == null)
                {
                    return;
                }
                dialog.dismiss();
                Toast.makeText(getActivity(), "Internal Server Error.!\nPlease Try Again..!!", Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                return params;
            }
        };
        // 25 second timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = App.getRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Posts user_id and the chosen state_id to get_district_taluka and hands the raw reply to
     * ParseJSON_District_taluka. getParams reads the captured state ID passed in here, not the
     * str_state field.
     */
    private void get_district_taluka(final String str_state)
    {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "get_district_taluka", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // Volley delivers this on the main thread, so the parser can update the spinners
                // directly. JSON errors are caught inside the parser.
                dialog.dismiss();
                ParseJSON_District_taluka(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (getActivity() == null)
                {
                    return;
                }
                dialog.dismiss();
                // Shows the Volley error's own text instead of a fixed message.
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("state_id", str_state);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = App.getRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Expects an array of districts, each with fld_dist_id, fld_dist_name and a taluka array of
     * fld_taluka_id and fld_name. A non-empty reply replaces districtList with the placeholder and
     * then one entry per district, each led by its own taluka placeholder. For example, two
     * districts of three talukas each give a district list of 3 and taluka lists of 4. An empty
     * array keeps the previous districts. A missing key throws, which is caught and printed,
     * leaving the list filled up to that point.
     */
    private void ParseJSON_District_taluka(String response)
    {
        try
        {
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray.length() > 0)
            {
                districtList.clear();
                ArrayList<Model_Spinner_Taluka> arraylist_taluka = new ArrayList<>();
                arraylist_taluka.add(new Model_Spinner_Taluka("0", "Select Taluka"));
                districtList.add(new Model_Spinner_District("0", "Select District", arraylist_taluka));

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    JSONArray taluka_jsonarray = jsonObject.getJSONArray("taluka");

                    ArrayList<Model_Spinner_Taluka> arraylist_taluka1 = new ArrayList<>();
                    arraylist_taluka1.add(new Model_Spinner_Taluka("0", "Select Taluka"));

                    for (int j = 0; j < taluka_jsonarray.length(); j++)
                    {
                        arraylist_taluka1.add(new Model_Spinner_Taluka(taluka_jsonarray.getJSONObject(j).getString("fld_taluka_id"),
                                taluka_jsonarray.getJSONObject(j).getString("fld_name")));
                    }

                    districtList.add(new Model_Spinner_District(jsonObject.getString("fld_dist_id"), jsonObject.getString("fld_dist_name"), arraylist_taluka1));
                }
            }

            // Reattaching the adapter puts the spinner back on its first item, the placeholder. In
            // update mode the loop below then selects the stored district.
            arrayadapter_district.notifyDataSetChanged();
            spinner_dist_name.setAdapter(arrayadapter_district);
            if (is_update.equals("yes"))
            {
                for (int i = 0; i < districtList.size(); i++)
                {
                    String district_id = districtList.get(i).getDistrict_id();
                    if (fld_outlet_district.equals(district_id))
                    {
                        if ((spinner_dist_name.getAdapter().getCount()) > i)
                        {
                            spinner_dist_name.setSelection(i, false);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends a new record to pin_location. The request carries the given coordinates, the form
     * values, the Act_Home GPS tracker readings, a geocoded address, the stored route history and
     * the distance from the last saved location. It sets isProcessing and shows the shared dialog
     * before checking the coordinates. The flag stays set until the response, the error callback
     * or the no-fix branch clears it.
     */
    private void submit_new_outlet_details(final double lat, final double longitd)
    {
        isProcessing = true;
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading");
        dialog.show();
        dialog.setCancelable(false);
        // Refreshes Act_Home.gpsTracker and the latitude and longitude fields; the request itself
        // uses lat and longitd.
        getLocation();
        // The send is gated on lat and longitd, the coordinates that the request carries. A 0 in
        // either counts as no fix and shows the alert below.
        if (lat != 0.0 && longitd != 0.0)
        {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "pin_location", new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    if (getActivity() == null)
                    {
                        return;
                    }
                    dialog.dismiss();
                    isProcessing = false;
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only success, already_exists_delar and already_exists_mobile_imei are
                        // handled. Any other status shows nothing, with the dialog already closed
                        // and isProcessing cleared, so the user can tap again.
                        String status = jsonObject.getString("status");
                        if (status.equals("success"))
                        {
                            // On success the local store is emptied through
                            // utilities.truncateDatabase. The sent coordinates are saved as
                            // lastLatitude and lastLongitude, which the next request's distance
                            // check compares against.
                            utilities.truncateDatabase();
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE).edit();
                            // Stored as float, which keeps about seven significant digits. Near 18
                            // degrees one step is about 1.9e-6 degrees, roughly 0.2 m, so the
                            // saved point can be off by up to about that much.
                            editor.putFloat("lastLatitude", (float)lat);
                            editor.putFloat("lastLongitude", (float)longitd);
                            editor.commit();

                            Toast.makeText(getActivity(), "Record Inserted Successfully.!", Toast.LENGTH_SHORT).show();
                            getActivity().getFragmentManager().popBackStack();
                            // getCurrentFocus() can return null after the pop. The resulting
                            // exception is ignored so the success path still completes.
                            try
                            {
                                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            }
                            catch (Exception ignored)
                            {
                            }
                        }
                        else if (status.equals("already_exists_delar"))
                        {
                            Toast.makeText(getActivity(), "Dealer already exits.....!", Toast.LENGTH_SHORT).show();
                        }
                        else if(status.equals("already_exists_mobile_imei"))
                        {
                            Toast.makeText(getActivity(), "Please contact admin.....!",  Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    if (getActivity() == null)
                    {
                        return;
                    }
                    dialog.dismiss();
                    isProcessing = false;
                    // Detaches the location receiver on a failed send. Its own catch absorbs the
                    // case where it was not registered.
                    unregisterReceiver();
                    Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                }
            })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();

                    // getParams runs when Volley builds the body, so these values are read at send
                    // time rather than when the request is queued.
                    Location newLocation = new Location("");
                    newLocation.setLatitude(lat);
                    newLocation.setLongitude(longitd);
                    double distanceByLastLocation = 0;

                    Location lastLocationByGoogle = new Location("");
                    SharedPreferences preferences = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
                    lastLocationByGoogle.setLatitude(preferences.getFloat("lastLatitude", 0));
                    lastLocationByGoogle.setLongitude(preferences.getFloat("lastLongitude", 0));

                    // Location.distanceTo gives metres from the last saved point to this one. A
                    // stored latitude of 0, the default when nothing was saved, skips the check
                    // and sends 0.
                    if (lastLocationByGoogle.getLatitude() != 0)
                    {
                        distanceByLastLocation = lastLocationByGoogle.distanceTo(newLocation);
                    }

                    params.put("locationHistoryString",utilities.getLocationRouteHistory());
                    params.put("user_id", user_id);
                    params.put("outlet_name", str_outlet_name);
                    params.put("contact_person", str_contact_person);
                    params.put("gst_no", str_gst_no);
                    params.put("mobile_no", str_mobile_no);
                    params.put("mobile_no2", str_mobile_no2);
                    params.put("email_id", str_email);
                    params.put("pesticides_licence", str_pesticides_licence);
                    params.put("address", str_address);
                    params.put("state", str_state);
                    params.put("district", str_district);
                    params.put("taluka", str_taluka);
                    params.put("remark", str_remark);
                    // city, mobile_info and mobile_imei are always sent empty.
                    params.put("city", "");
                    params.put("latitude", String.valueOf(lat));
                    params.put("longitude", String.valueOf(longitd));
                    // Act_Home.gpsTracker was replaced by getLocation just before this request.
                    // Its separate network and GPS readings are sent alongside the chosen
                    // coordinates.
                    params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                    params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                    params.put("differenceByAndroid", String.valueOf(distanceByLastLocation));
                    params.put("mobile_info", "");
                    params.put("mobile_imei", "");
                    params.put("geoAddress", Class_Global.getGeoAddress(getActivity(), lat, longitd));

                    return params;
                }
            };
            // No retry: a retried POST could store the same outlet twice.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = App.getRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        }
        else
        {
            // With no usable fix, this branch closes the progress dialog, allows taps again and
            // shows a blocking alert whose button only closes it.
            dialog.dismiss();
            isProcessing = false;
            new AlertDialog.Builder(getActivity())
                .setTitle("Unable to get Current Location.!")
                .setMessage("Please check your GPS connection, Internet connection or Location Permissions. " +
                    "\nAllow all permissions then restart application and Try Again..!")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                }).show();
        }
    }

    /**
     * Sends the same form fields plus outlet_id to update_pin_location, without the route history
     * or the device fields. The click handler passes 0.0 for both coordinates, so latitude and
     * longitude go out as 0.0. On success 0 is saved as the last location, so the next distance
     * check is skipped. The progress dialog here is left cancelable.
     */
    private void update_outlet_details(final double lat, final double longtd)
    {
        isProcessing = true;
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading");
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "update_pin_location", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                if (getActivity() == null)
                {
                    return;
                }
                dialog.dismiss();
                isProcessing = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Success closes the screen, hides the keyboard, empties the local store and
                    // saves the sent coordinates as the last location.
                    if (status.equals("success"))
                    {
                        getActivity().getFragmentManager().popBackStack();
                        Class_Global.hideKeyboard(getActivity());
                        utilities.truncateDatabase();
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE).edit();
                        editor.putFloat("lastLatitude", (float)lat);
                        editor.putFloat("lastLongitude", (float)longtd);
                        Toast.makeText(getActivity(), "Record Updated Successfully.!", Toast.LENGTH_SHORT).show();
                        editor.commit();
                    }
                    else if (status.equals("error"))
                    {
                        // An "error" status gets a retry hint; any other status shows nothing.
                        Toast.makeText(getActivity(), "Error while updating record. Please try later", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (getActivity() == null)
                {
                    return;
                }
                dialog.dismiss();
                isProcessing = false;
                unregisterReceiver();
                Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                Location newLocation = new Location("");
                newLocation.setLatitude(lat);
                newLocation.setLongitude(longtd);

                Location old_location = new Location("");
                SharedPreferences preferences = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
                old_location.setLatitude(preferences.getFloat("lastLatitude", 0));
                old_location.setLongitude(preferences.getFloat("lastLongitude", 0));

                double distanceTo = 0;
                if (old_location.getLatitude() != 0) {
                    distanceTo = old_location.distanceTo(newLocation);
                }

                params.put("differenceByAndroid", String.valueOf(distanceTo));
                params.put("outlet_id", fld_outlet_id);
                params.put("user_id", user_id);
                params.put("outlet_name", str_outlet_name);
                params.put("contact_person", str_contact_person);
                params.put("gst_no", str_gst_no);
                params.put("mobile_no", str_mobile_no);
                params.put("mobile_no2", str_mobile_no2);
                params.put("email_id", str_email);
                params.put("pesticides_licence", str_pesticides_licence);
                params.put("address", str_address);
                params.put("state", str_state);
                params.put("district", str_district);
                params.put("taluka", str_taluka);
                params.put("remark", str_remark);
                params.put("city", "");
                params.put("latitude", String.valueOf(lat));
                params.put("longitude", String.valueOf(longtd));
                params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                params.put("geoAddress", Class_Global.getGeoAddress(getActivity(), lat, longtd));
                return params;
            }
        };
        // Unlike pin_location, this request keeps Volley's default retry count.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = App.getRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Detaches localBroadcastReceiver from the activity. Android throws IllegalArgumentException
     * for a receiver that isn't registered, and that or any other exception, such as a null
     * activity, is caught and printed. The error callbacks can therefore call it unconditionally.
     */
    public void unregisterReceiver()
    {
        try
        {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Handles a broadcast carrying latitude and longitude doubles. It first cancels the pending
     * showDialog timeout. Then, only if a submit is waiting, it closes the dialog and sends the
     * update or the new record with those coordinates. Missing extras read as 0, which the
     * new-record path treats as no fix and answers with the alert.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if (progressRunnable != null && pdCanceller != null)
                {
                    pdCanceller.removeCallbacks(progressRunnable);
                }

                if (callSubmitFunction)
                {
                    if (dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                    }

                    double lat = intent.getDoubleExtra("latitude", 0);
                    double longitd = intent.getDoubleExtra("longitude", 0);

                    if(is_update.equals("yes"))
                    {
                        update_outlet_details(lat, longitd);
                    }
                    else
                    {
                        submit_new_outlet_details(lat, longitd);
                    }

                    callSubmitFunction = false;
                }
                else
                {
                    callSubmitFunction = false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private MyLocationHelper locationHelper;
    private Location location;
    private LinearLayout llLocationProgress;

    /**
     * Runs after onCreateView, so isUpdate already reflects the arguments. Only new records get a
     * MyLocationHelper. In update mode locationHelper stays null, and the click handler and
     * onDestroy check for that.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        if (!isUpdate)
        {
            locationHelper = new MyLocationHelper(getActivity(), locationUpdateListener);
        }
    }

    /**
     * Callbacks from MyLocationHelper. onStartLoc and onCompleteLoc show and hide the location
     * progress row, and onUpdateLoc stores each fix.
     */
    private MyLocationHelper.LocationUpdateListener locationUpdateListener = new MyLocationHelper.LocationUpdateListener()
    {
        @Override
        public void onStartLoc()
        {
            Log.i(TAG, "onStartLoc: ");
            llLocationProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onUpdateLoc(Location currentLocation)
        {
            llLocationProgress.setVisibility(View.GONE);
            // The fix is stored before geocoding, so even when no address is found the next submit
            // tap can use it.
            location = currentLocation;
            Address locationAddress = Class_Global.getAddress(getActivity(), currentLocation);
            // Without an address the method returns here, leaving a pending submit flagged for a
            // later update or the broadcast.
            if (locationAddress == null)
            {
                return;
            }
            String address = Class_Global.getStringAddress(locationAddress);
            Log.i(TAG, "Address: " + address);

            // A waiting submit is sent with this fix instead of prefilling the form, so the
            // address field is left as the user typed it.
            if (callSubmitFunction)
            {
                submit_new_outlet_details(currentLocation.getLatitude(), currentLocation.getLongitude());
                callSubmitFunction = false;
            }
            else
            {
                // Otherwise the geocoded admin area selects the matching state by name, which
                // loads its districts. The full geocoded address then replaces the address field.
                stateByGps = locationAddress.getAdminArea();
                distByGps = locationAddress.getSubAdminArea();

                if (stateList != null && !stateList.isEmpty())
                {
                    int statePosition = getStatePosition(stateByGps);
                    // 0 means no match or the placeholder, so the state selection is left
                    // unchanged.
                    if (statePosition > 0)
                    {
                        spinner_state_name.setSelection(statePosition);
                    }
                }

                // Update address on UI
                et_address.setText(address);
            }
        }

        @Override
        public void onCompleteLoc()
        {
            llLocationProgress.setVisibility(View.GONE);
            Log.i(TAG, "onCompleteLoc: ");
        }
    };

    /**
     * Stops location updates so the helper no longer calls back into this fragment's views after
     * it is destroyed.
     */
    @Override
    public void onDestroy()
    {
        if (locationHelper != null)
        {
            locationHelper.removeLocationUpdate();
        }

        super.onDestroy();
    }

    /**
     * Replaces Act_Home.gpsTracker and tries twice to read a fix from the shared Google API
     * helper, creating a new helper when none is usable. A helper created in the first try may be
     * read in the second. Values from an earlier call survive a failed read, because the fields
     * are only overwritten by a successful one.
     */
    public void getLocation()
    {
        Act_Home.gpsTracker = new GPSTracker(getActivity());
        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null)
        {
            latitude  = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        }
        else
        {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }

        if (latitude == 0.0 || longitude == 0.0)
        {
            if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null)
            {
                latitude  =  Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            }
            else
            {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }

        // The fallback reads the strings stored as currentLatitude and currentLongitude. A missing
        // key reads as "0" and a blank string as 0, while a stored value that is not a number
        // makes parseDouble throw.
        if (latitude == 0.0 || longitude == 0.0)
        {
            SharedPreferences preferences = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
            String lastLatitude = preferences.getString("currentLatitude", "0");
            String lastLongitude = preferences.getString("currentLongitude", "0");

            latitude        = lastLatitude.trim().length() > 0 ? Double.parseDouble(lastLatitude) : 0;
            longitude       = lastLongitude.trim().length() > 0 ? Double.parseDouble(lastLongitude) : 0;
        }
    }

    /**
     * Shows a non-cancelable wait dialog in the shared dialog field and posts a timeout of
     * locationTryTimeout seconds. If the dialog is still showing then, the timeout closes it,
     * rereads getLocation and broadcasts the result through utilities.broadcastLocation with the
     * context captured at the start. If something dismissed the dialog first, the timeout does
     * nothing.
     */
    private void showDialog()
    {
        final Context mContext = getActivity();
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();
        progressRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                        getLocation();
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        // new Handler() binds to the calling thread's looper. Since a dialog is shown in this
        // method, that is the main thread, so the runnable runs on the UI thread.
        pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    /**
     * Finds a state by name, ignoring case and trimming only the list entry. It returns 0, the
     * placeholder's index, for a null name or no match, and callers treat that as not found. For
     * example, with [Select State, A, B] the name "b" returns 2.
     */
    private int getStatePosition(String stateName)
    {
        if (stateName == null)
        {
            return 0;
        }

        for (int index = 1; index < stateList.size(); index++)
        {
            String statename = stateList.get(index).getState_name();

            if (statename.trim().equalsIgnoreCase(stateName))
            {
                return index;
            }
        }
        return 0;
    }

    /**
     * Class_Global is notified on each resume and pause, before the framework's own lifecycle
     * calls.
     */
    @Override
    public void onResume()
    {
        Class_Global.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause()
    {
        Class_Global.getOnPouseBackground();
        super.onPause();
    }
}
