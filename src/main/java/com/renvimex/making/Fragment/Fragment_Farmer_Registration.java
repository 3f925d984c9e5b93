/*
 * Collects a farmer's registration on a form, fills its pick lists from server endpoints, and
 * posts the record together with the device's coordinates. init wires the views and starts three
 * lookups: crops, irrigation and products in one call, person categories, and states. Picking a
 * state requests that state's districts, and each district carries its own taluka list, which the
 * taluka spinner shows once that district is chosen. Crops and products are picked in multi-select
 * dialogs whose checked rows live in SparseBooleanArrays shared with their adapters. Submit checks
 * the fields in a fixed order and then posts at once if MyLocationHelper has already delivered a
 * fix. Otherwise it sets callSubmitFunction and asks for a location update, and the listener posts
 * when the fix arrives.
 */
package com.renvimex.making.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renvimex.Class_Global;
import com.renvimex.R;
import com.renvimex.making.Activity.Act_Home;
import com.renvimex.model.CropDetails;
import com.renvimex.model.IrrigationDetails;
import com.renvimex.model.Model_Spinner_District;
import com.renvimex.model.Model_Spinner_State;
import com.renvimex.model.Model_Spinner_Taluka;
import com.renvimex.model.PersonCategory;
import com.renvimex.model.ProductDetails;
import com.renvimex.utils.App;
import com.renvimex.utils.Class_ConnectionDetector;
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
 * Extends the platform android.app.Fragment, so leaving the form after a successful submit goes
 * through getActivity().getFragmentManager(), not a support fragment manager.
 */
public class Fragment_Farmer_Registration extends Fragment {

    View rootview;
    FrameLayout xml_farmer_registration;
    EditText et_farmer_name,et_address,et_mobile_no,et_mobile_no2, et_email,et_village ,et_product_used;
    Spinner spinner_spicial_person_cate,spinner_irrigation, spinner_state_name, spinner_dist_name, spinner_taluka_name;
    TextView tvCrop,tvProduct;
    Button btn_submit;
    /**
     * Snapshots of the text fields, taken on each submit click after the isProcessing check.
     * getParams reads these fields rather than the EditTexts, so the post carries the text as it
     * was at the most recent click.
     */
    String str_farmer_name, str_address, str_mobile_no,str_mobile_no2, str_village, str_email;
    /**
     * init replaces the "0" default with the stored user_id, and that lookup falls back to an
     * empty string, not "0", when nothing is stored.
     */
    String user_id = "0",user_name;
    /**
     * While false, onViewCreated creates locationHelper. While true, no helper exists, so a submit
     * without a fix only sets callSubmitFunction and requests nothing.
     */
    boolean isUpdate;
    Class_ConnectionDetector cd;
    /**
     * The location-wait dialog created by showDialog. Both the broadcast receiver and the timeout
     * runnable dismiss it if it is still showing.
     */
    ProgressDialog dialog;
    Utilities utilities;

    /**
     * Filled by getCropAndIrigationDetails. The index of each crop in this list is the key stored
     * in sparseBooleanArrayCrop, so the list order decides which crop a checked key refers to.
     */
    ArrayList<CropDetails> arrayListCropDetails = new ArrayList<>();
    /**
     * Holds a "Select Irrigation Type" entry with id "0" at index 0, followed by the types the
     * server returns.
     */
    ArrayList<IrrigationDetails> arrayListIrrigationDetails = new ArrayList<>();
    /**
     * Holds no placeholder. Positions in this list are the keys of sparseBooleanArrayProduct.
     */
    ArrayList<ProductDetails> arrayListproductDetails = new ArrayList<>();

    /**
     * Index 0 is always a "Select District" entry with id "0". It carries a one-item taluka list
     * holding "Select Taluka", so choosing the placeholder also resets the taluka spinner to a
     * placeholder.
     */
    private ArrayList<Model_Spinner_District> districtList = new ArrayList<>();
    /**
     * Refilled with the chosen district's own taluka list whenever a district is selected.
     */
    private ArrayList<Model_Spinner_Taluka> talukaList = new ArrayList<>();
    private ArrayList<Model_Spinner_State> stateList = new ArrayList<>();

    /**
     * Each adapter wraps its list directly, so any of these instances shows the list's current
     * contents once it is notified or set on a spinner again.
     */
    private ArrayAdapter<Model_Spinner_District> arrayadapter_district;
    private ArrayAdapter<Model_Spinner_Taluka> arrayadapter_taluka;
    private ArrayAdapter<Model_Spinner_State> arrayadapter_state;
    /**
     * Set by the district and taluka spinner listeners and sent as the district and taluka
     * parameters. The submit check reads the spinners' selected items instead of these fields.
     */
    String str_district = "", str_taluka = "";
    /**
     * Filled by getLocation from the shared Google API helper or the stored fallback. showDialog's
     * timeout broadcasts these values, while the submit click uses mLocation.
     */
    double latitude,longitude;

    /**
     * Set by a submit click that finds no fix yet. Cleared by the location listener or the
     * broadcast receiver right after it posts with the coordinates it received.
     */
    boolean callSubmitFunction=false;
    /**
     * True from the start of submit_farmer_details until its request answers, fails, or the
     * zero-coordinate check rejects it. While it is true, the submit button does nothing, which
     * blocks a second post during the first.
     */
    private boolean isProcessing = false;
    /**
     * Set by the state spinner listener and sent as the state parameter. The submit click checks a
     * local variable of the same name that it reads straight from the spinner.
     */
    String str_state = "";
    /**
     * Category id from the category spinner. Both an empty string and the placeholder id "0" fail
     * the submit check.
     */
    String str_spicial_personcate = "";
    private String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Index 0 is the "Select Person Category" placeholder with id "0", added in init before the
     * server's categories are appended.
     */
    ArrayList<PersonCategory> categoryArrayList = new ArrayList<>();
    private ArrayAdapter<PersonCategory> categoryArrayAdapter;

    RecyclerViewAdapterCrop recyclerViewAdapterCrop;
    RecyclerViewAdapterProduct recyclerViewAdapterProduct;
    ArrayAdapter<CropDetails> arrayAdapterCropDetails;
    ArrayAdapter<ProductDetails> arrayAdapterProductDetails;
    ArrayAdapter<IrrigationDetails> arrayAdapterIrrigationDetails;


    /**
     * Keys are row positions in the matching details list, and a key is present only while its row
     * is checked. These instances are handed to the dialog adapters, so row taps change them in
     * place.
     */
    private SparseBooleanArray sparseBooleanArrayCrop = new SparseBooleanArray();
    private SparseBooleanArray sparseBooleanArrayProduct = new SparseBooleanArray();
    /**
     * Comma-separated crop ids and acre values in the same order, rebuilt when OK is pressed in
     * the crop dialog and sent as selectedCropId and selectedAcers.
     */
    String selectedCropId = "";
    String selectedAcers = "";

    /**
     * Comma-separated product ids rebuilt when OK is pressed in the product dialog.
     * selectedIrrigationId stays "0" until a real irrigation type is chosen.
     */
    String selectedProductId = "";
    String selectedIrrigationId = "0";
    String currentProductUsed = "";

    /**
     * Taken from the geocoded address on each non-submit location update. stateByGps is matched
     * against the state list to preselect a state.
     */
    private String distByGps,stateByGps;
    private MyLocationHelper locationHelper;
    /**
     * The latest fix from MyLocationHelper. Once it is non-null, the submit click posts at once
     * instead of waiting for an update.
     */
    private Location mLocation;
    private LinearLayout llLocationProgress;

    /**
     * Receives MyLocationHelper callbacks. A fix either completes a pending submit or fills the
     * state, village and address fields from its geocoded address.
     */
    private final MyLocationHelper.LocationUpdateListener locationUpdateListener = new MyLocationHelper.LocationUpdateListener() {
        @Override
        public void onStartLoc() {
            Log.i(TAG, "onStartLoc: ");
            // Shows the progress strip while a location request runs. Both onUpdateLoc and
            // onCompleteLoc hide it again.
            llLocationProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onUpdateLoc(Location location) {
            llLocationProgress.setVisibility(View.GONE);
            // The fix is stored before geocoding, so when the address lookup returns null the next
            // submit click can still post with this location directly.
            mLocation = location;
            Address address = Class_Global.getAddress(getActivity(),location);
            // A null address returns early, before the pending-submit branch runs. In that case
            // callSubmitFunction stays set and waits for a later update that does geocode.
            if(address==null)return;
            String strAddress = Class_Global.getStringAddress(address);
            Log.i(TAG, "Address: "+strAddress);

            // A pending submit takes this fix and clears the flag afterwards. Otherwise the update
            // only fills the form from the address.
            if(callSubmitFunction) {
                submit_farmer_details(location.getLatitude(),location.getLongitude());
                callSubmitFunction = false;
            }else {
                stateByGps = address.getAdminArea();
                distByGps = address.getSubAdminArea();
                // stateList holds at least its placeholder after init, so this check passes. If
                // the state request has not answered yet, the search finds no match, returns 0,
                // and the spinner keeps the placeholder.
                if(!stateList.isEmpty()){
                    int pos = getStatePosition(stateByGps);
                    // Setting the selection fires the state listener, which requests that state's
                    // districts just as a manual pick would.
                    if(pos>0) spinner_state_name.setSelection(pos);
                }
                // Each non-submit update replaces whatever the user has typed in the village and
                // address fields.
                et_village.setText(address.getLocality());
                et_address.setText(strAddress);
            }
        }

        @Override
        public void onCompleteLoc() {
            llLocationProgress.setVisibility(View.GONE);
            Log.i(TAG, "onCompleteLoc: ");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootview must be inflated before init, because init looks up every view through it.
        rootview = inflater.inflate(R.layout.xml_farmer_registration, container, false);
        // Runs before init, so latitude and longitude are filled from the shared helper or stored
        // preferences before any view is wired.
        getLocation();
        init();
        return rootview;
    }
    private void init(){
        // Makes the host's app bar, logo strip and menu icon visible while this form is shown.
        Class_Global.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout mToolbar = getActivity().findViewById(R.id.ll_logo);
        LinearLayout menuIcon = getActivity().findViewById(R.id.ll_menu);
        menuIcon.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        // All values come from the "RenviMex" preferences file, which the submit path also writes
        // the last successful coordinates to.
        SharedPreferences pref = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
        user_id = pref.getString("user_id", "");
        user_name = pref.getString("user_name", "");
        // The number of seconds showDialog waits for a location before broadcasting whatever is
        // known, 30 when nothing is stored.
        locationTryTimeout = pref.getInt("locationTryTimeout", 30);

        utilities = new Utilities(getActivity());

        xml_farmer_registration = rootview.findViewById(R.id.xml_farmer_registration);
        cd = new Class_ConnectionDetector(getActivity());

        arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, stateList);
        arrayadapter_district = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_taluka = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, talukaList);
        categoryArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, categoryArrayList);
        // Added after the adapter was built, which works because the adapter wraps this same list.
        categoryArrayList.add(new PersonCategory("0","Select Person Category"));
        arrayAdapterProductDetails = new ArrayAdapter<>(getActivity(),R.layout.spinner_dropdown, arrayListproductDetails);
        arrayAdapterCropDetails = new ArrayAdapter<>(getActivity(),R.layout.spinner_dropdown, arrayListCropDetails);
        arrayAdapterIrrigationDetails = new ArrayAdapter<>(getActivity(),R.layout.spinner_dropdown, arrayListIrrigationDetails);
        // ArrayAdapter.add appends to the wrapped list, so this puts the placeholder into
        // arrayListIrrigationDetails.
        arrayAdapterIrrigationDetails.add(new IrrigationDetails("0","Select Irrigation Type"));

        et_farmer_name = rootview.findViewById(R.id.et_farmer_name);
        et_address = rootview.findViewById(R.id.et_address);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_mobile_no2 = rootview.findViewById(R.id.et_mobile_no2);
        et_village = rootview.findViewById(R.id.et_village);
        et_email = rootview.findViewById(R.id.et_email);
        et_product_used = rootview.findViewById(R.id.et_product_used);


        spinner_spicial_person_cate = rootview.findViewById(R.id.spinner_spicial_person_cate);
        spinner_irrigation = rootview.findViewById(R.id.spinner_irrigation);
        spinner_dist_name = rootview.findViewById(R.id.spinner_dist_name);
        spinner_taluka_name = rootview.findViewById(R.id.spinner_taluka_name);
        spinner_state_name = rootview.findViewById(R.id.spinner_state_name);

        tvCrop = rootview.findViewById(R.id.tvCrop);
        tvProduct = rootview.findViewById(R.id.tvProduct);

        btn_submit = rootview.findViewById(R.id.btn_submit);
        llLocationProgress = rootview.findViewById(R.id.llLocationProgress);

        arrayadapter_district = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_district.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, stateList);
        arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);

        // Seeds districtList with its placeholder, which carries its own placeholder taluka list,
        // and stateList with "Select State", so the spinners have an id "0" entry before any
        // server data arrives.
        ArrayList<Model_Spinner_Taluka> list = new ArrayList<>();
        list.add(new Model_Spinner_Taluka("0","Select Taluka"));
        districtList.clear();
        districtList.add(new Model_Spinner_District("0", "Select District", list));
        stateList.clear();
        stateList.add(new Model_Spinner_State("0", "Select State"));

        arrayadapter_taluka = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_taluka.setDropDownViewResource(R.layout.spinner_dropdown);

        spinner_state_name.setAdapter(arrayadapter_state);
        spinner_dist_name.setAdapter(arrayadapter_district);
        spinner_taluka_name.setAdapter(arrayadapter_taluka);
        spinner_spicial_person_cate.setAdapter(categoryArrayAdapter);

        spinner_irrigation.setAdapter(arrayAdapterIrrigationDetails);

        // Without a connection none of the lookups run, so the spinners hold only placeholders and
        // the crop and product dialogs open with no rows.
        if (cd.isConnectingToInternet()) {
            // The three requests run in parallel on the shared queue, and each one shows and
            // dismisses its own progress dialog.
            getCropAndIrigationDetails();
            getPersonCategory();
            getState();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection",
                    Toast.LENGTH_SHORT).show();
        }


        // These new adapters wrap the same lists as the ones already on the spinners. Later code
        // that notifies one of them and sets it on a spinner shows the current list contents.
        arrayadapter_district = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_taluka = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, stateList);


        spinner_spicial_person_cate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The placeholder yields id "0", which the submit check treats as no category
                // chosen.
                PersonCategory personCategory = (PersonCategory) spinner_spicial_person_cate.getSelectedItem();
                str_spicial_personcate = personCategory.getFld_category_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinner_irrigation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                IrrigationDetails irrigationDetails = (IrrigationDetails) spinner_irrigation.getSelectedItem();
                // The spinner can report no item while its list is empty. The null check then
                // keeps the previous id.
                if(irrigationDetails!=null)
                    selectedIrrigationId = irrigationDetails.getFld_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        tvCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMultySelectionDialog(tvCrop);
            }
        });
        tvProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMultySelectionDialogProduct(tvProduct);
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks while a post is in flight, so the snapshots below are not
                // overwritten during a request.
                if(isProcessing) return;
                str_farmer_name = et_farmer_name.getText().toString().trim();
                str_address = et_address.getText().toString().trim();
                str_mobile_no = et_mobile_no.getText().toString().trim();
                str_mobile_no2 = et_mobile_no2.getText().toString().trim();
                str_village = et_village.getText().toString().trim();
                str_email = et_email.getText().toString().trim();
                currentProductUsed = et_product_used.getText().toString().trim();

                Model_Spinner_State model_spinner_state = (Model_Spinner_State) spinner_state_name.
                        getSelectedItem();
                // Each id defaults to "0" when its spinner has no selected item, so an empty
                // spinner fails the same check as a placeholder.
                String str_state = "0";
                if (model_spinner_state != null) str_state = model_spinner_state.getState_id();

                Model_Spinner_District model_spinner_districtName = (Model_Spinner_District) spinner_dist_name.
                        getSelectedItem();
                String district_id = "0";
                if (model_spinner_districtName != null)district_id = model_spinner_districtName.getDistrict_id();

                Model_Spinner_Taluka model_spinner_talukaName = (Model_Spinner_Taluka) spinner_taluka_name.
                        getSelectedItem();
                String taluka_id = "0";
                if (model_spinner_talukaName != null)taluka_id = model_spinner_talukaName.getTaluka_id();

                // Checks run top to bottom, and the first failure shows a toast and stops. Only
                // the first mobile number is checked, and only its length: "98765" has length 5
                // and stops at the mobile check.
                if (str_farmer_name.length() == 0) {
                    Toast.makeText(getActivity(),"Please Enter Farmer Name"
                            , Toast.LENGTH_SHORT).show();
                    et_farmer_name.requestFocus();
                } else if (str_address.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_SHORT).show();
                    et_address.requestFocus();
                } else if (str_mobile_no.length() < 10) {
                    Toast.makeText(getActivity(),"Please Enter Valid Mobile No.",Toast.LENGTH_SHORT).show();
                    et_mobile_no.requestFocus();
                }else if (str_state.equals("0")) {
                    Toast.makeText(getActivity(),"Please Select State",Toast.LENGTH_SHORT).show();
                } else if (district_id.equals("0")) {
                    Toast.makeText(getActivity(),"Please Select District",Toast.LENGTH_SHORT).show();
                } else if (taluka_id.equals("0")) {
                    Toast.makeText(getActivity(),"Please Select Taluka",Toast.LENGTH_SHORT).show();
                } else if (str_village.length() == 0) {
                    et_village.requestFocus();
                    Toast.makeText(getActivity(),"Please Enter Village Name",Toast.LENGTH_SHORT).show();
                } else if (str_spicial_personcate.length() == 0 || str_spicial_personcate.equals("0")) {
                    Toast.makeText(getActivity(),"Please Select Person Category",Toast.LENGTH_SHORT).show();
                }else if (sparseBooleanArrayCrop.size() == 0 || selectedCropId.length() == 0) {
                    Toast.makeText(getActivity(), "Please Select Crop", Toast.LENGTH_SHORT).show();
                } else if (sparseBooleanArrayProduct.size() == 0) {
                    Toast.makeText(getActivity(),"Please Select Products",Toast.LENGTH_SHORT).show();
                } else if (!cd.isConnectingToInternet()) {
                    Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // mLocation comes only from the location listener. The latitude and
                        // longitude fields that getLocation fills are not used on this path.
                        if(mLocation!=null)
                            submit_farmer_details(mLocation.getLatitude(), mLocation.getLongitude());
                        else {
                            // submit once the location helper delivers a fix
                            callSubmitFunction = true;
                            if (locationHelper != null) locationHelper.requestLocationUpdate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        spinner_dist_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Copies the chosen district's taluka list into talukaList, then sets the
                    // adapter on the spinner again, so the taluka spinner shows the new list
                    // starting from its first entry, "Select Taluka".
                    Model_Spinner_District model_spinner_district = (Model_Spinner_District) spinner_dist_name.getSelectedItem();
                    if (model_spinner_district != null) {
                        str_district = model_spinner_district.getDistrict_id();

                        talukaList.clear();
                        talukaList.addAll(model_spinner_district.getTalukaList());
                        arrayadapter_taluka.notifyDataSetChanged();
                        spinner_taluka_name.setAdapter(arrayadapter_taluka);

                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_taluka_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Model_Spinner_Taluka dataset_taluka = (Model_Spinner_Taluka) spinner_taluka_name.getSelectedItem();
                if (dataset_taluka != null) str_taluka = dataset_taluka.getTaluka_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_state_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                Model_Spinner_State dataset_state = (Model_Spinner_State) spinner_state_name.getSelectedItem();
                if (dataset_state != null) {
                    // Any real state id, including one preselected from GPS, starts a district
                    // request for that state.
                    if (!dataset_state.getState_id().equals("0")) {
                        str_state = dataset_state.getState_id();
                        get_district_taluka(str_state);
                    } else {
                        // Choosing the placeholder drops every district and taluka and leaves only
                        // the district placeholder, whose own list again holds "Select Taluka".
                        districtList.clear();
                        talukaList.clear();
                        ArrayList<Model_Spinner_Taluka> list = new ArrayList<>();
                        list.add(new Model_Spinner_Taluka("0", "Select Taluka"));
                        districtList.clear();
                        districtList.add(new Model_Spinner_District("0", "Select District", list));
                        spinner_dist_name.setAdapter(arrayadapter_district);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so llLocationProgress and the other views the listener uses
        // already exist when the helper is created.
        if(!isUpdate) locationHelper =
                new MyLocationHelper(getActivity(), locationUpdateListener);
    }

    // index 0 holds the "Select State" placeholder, so matching starts at 1
    private int getStatePosition(String stateName){
        // Compares each trimmed list name with the geocoder's name, ignoring case, and the
        // geocoder's name itself is not trimmed. Returns 0 for a null name or no match, and the
        // caller then leaves the spinner alone.
        if(stateName==null)return 0;
        for (int i = 1; i <stateList.size() ; i++) {
            if(stateList.get(i).getState_name().trim().equalsIgnoreCase(stateName))
                return i;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // Stops location updates when the fragment is destroyed, so the listener is not called on
        // dead views.
        if(locationHelper!=null)locationHelper.removeLocationUpdate();
        super.onDestroy();
    }

    /**
     * Handles a location broadcast. It cancels the pending timeout, and if a submit is waiting, it
     * posts with the broadcast coordinates and clears the flag.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            try {
                // Removing the runnable keeps the timeout from firing and broadcasting a second
                // time after this broadcast arrived.
                if(progressRunnable!=null && pdCanceller!=null)
                    pdCanceller.removeCallbacks(progressRunnable);
                if (callSubmitFunction) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Missing extras default to 0, and submit_farmer_details then rejects the post
                    // and shows the location alert.
                    double latitude = intent.getDoubleExtra("latitude", 0);
                    double longitude = intent.getDoubleExtra("longitude", 0);
                    submit_farmer_details(latitude,longitude);
                    callSubmitFunction = false;
                } else {
                    callSubmitFunction = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called after every submit response or error. Unregistering a receiver that is not registered
     * throws IllegalArgumentException, which this catch logs.
     */
    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getState() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "get_state", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Returns before touching views once the fragment is no longer attached to an
                // activity.
                if (getActivity() == null) {
                    return;
                }
                progressDialog.dismiss();
                try {
                    // Expects an array of objects with fld_state_id and fld_name. They are
                    // appended after the placeholder, which stays at index 0 as getStatePosition
                    // requires.
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            stateList.add(new Model_Spinner_State(jsonObject.getString("fld_state_id"),
                                    jsonObject.getString("fld_name")));
                            // The adapter is rebuilt and set on the spinner for every row, so
                            // after the loop the spinner lists every state read.
                            arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, stateList);
                            arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
                            spinner_state_name.setAdapter(arrayadapter_state);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                progressDialog.dismiss();
                Toast.makeText(getActivity(),"Internal server error..!\nPlease try agin..!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The state list is requested with the stored user id as the only parameter.
                params.put("user_id", user_id);
                return params;
            }
        };
        // Allows 25 seconds per attempt, with Volley's default retry count and backoff, since
        // fetching states repeatedly has no side effects.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = App.getRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    private void getPersonCategory(){
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "get_person_category", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Expects fld_category_id and fld_category_name, appended after the
                            // "Select Person Category" placeholder.
                            categoryArrayList.add(new PersonCategory(object.getString("fld_category_id"),
                                    object.getString("fld_category_name")));
                            categoryArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                            spinner_spicial_person_cate.setAdapter(categoryArrayAdapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                progressDialog.dismiss();
                Toast.makeText(getActivity(),"Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = App.getRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }

    /**
     * The state id parameter is final, so getParams, which Volley calls later on its own thread,
     * sends the state chosen when the request was made.
     */
    private void get_district_taluka(final String str_state) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url +
                "get_district_taluka", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                ParseJSON_District_taluka(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        progressDialog.dismiss();
                        // Shows the VolleyError's own text rather than a fixed message.
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("state_id", str_state);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = App.getRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Expects an array of districts with fld_dist_id, fld_dist_name and a taluka array of
     * fld_taluka_id and fld_name. One district D1 with talukas T1 and T2 gives districtList
     * [Select District, D1] and D1's list [Select Taluka, T1, T2].
     */
    private void ParseJSON_District_taluka(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            // An empty array skips the rebuild, so districtList keeps its current entries.
            if (jsonArray.length() > 0) {
                districtList.clear();
                ArrayList<Model_Spinner_Taluka> list = new ArrayList<>();
                list.add(new Model_Spinner_Taluka("0","Select Taluka"));
                districtList.add(new Model_Spinner_District("0", "Select District", list));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONArray jsonArray_taluka = jsonObject.getJSONArray("taluka");
                    ArrayList<Model_Spinner_Taluka> arrayList = new ArrayList<>();
                    // Every district gets its own "Select Taluka" entry at index 0, so choosing a
                    // district never preselects a real taluka.
                    arrayList.add(new Model_Spinner_Taluka("0","Select Taluka"));
                    for (int j = 0; j < jsonArray_taluka.length(); j++) {
                        arrayList.add(new Model_Spinner_Taluka(jsonArray_taluka.getJSONObject(j).getString("fld_taluka_id"),
                                jsonArray_taluka.getJSONObject(j).getString("fld_name")));
                    }
                    districtList.add(new Model_Spinner_District(jsonObject.getString("fld_dist_id"),
                            jsonObject.getString("fld_dist_name"), arrayList));
                }
            }

            // Notifying and setting the adapter again makes the district spinner show the rebuilt
            // list, and its selection listener then loads the taluka list of the district shown.
            arrayadapter_district.notifyDataSetChanged();
            spinner_dist_name.setAdapter(arrayadapter_district);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void submit_farmer_details(final double latitude,final double longitude) {
        // Set before the zero check, and every exit below clears it again: the zero-coordinate
        // return, the response, and the error.
        isProcessing = true;
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A coordinate of exactly 0 is taken to mean no fix. A missing broadcast extra or a failed
        // lookup gives latitude 0, which shows this alert and posts nothing.
        if(latitude==0 || longitude==0){
            progressDialog.dismiss();
            isProcessing = false;
            new AlertDialog.Builder(getActivity()).setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \n" +
                            "Allow all permissions then restart application and Try Again..!")
                    .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
            return;
        }

        // Posts every form field, the coordinates, the home activity's separate GPS and network
        // readings, and the distance from the last successful post.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url +
                "add_farmer_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) {
                            return;
                        }
                        progressDialog.dismiss();
                        isProcessing = false;
                        // The receiver is unregistered after both a response and an error, so a
                        // later broadcast cannot post the same form again.
                        unregisterReceiver();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String str_status = jsonObject.getString("status");
                            // On "success" the local store is truncated, the coordinates are saved
                            // as the new last location, and the fragment is popped. The two known
                            // duplicate statuses only toast and leave the form filled, and any
                            // other status shows nothing.
                            if (str_status.equals("success")) {
                                utilities.truncateDatabase();
                                SharedPreferences.Editor preferences = getActivity().
                                        getSharedPreferences("RenviMex", Context.MODE_PRIVATE).edit();
                                // Stored as floats under lastLatitude and lastLongitude, which
                                // getParams reads on the next post to measure the distance moved.
                                preferences.putFloat("lastLatitude",(float) latitude);
                                preferences.putFloat("lastLongitude",(float) longitude);
                                preferences.commit();
                                Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
                                // Popping the back stack closes the form after a successful
                                // registration.
                                getActivity().getFragmentManager().popBackStack();
                                try {
                                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                                    // getCurrentFocus can return null, and the
                                    // NullPointerException that follows is caught, so it does not
                                    // stop the success path.
                                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                }catch (Exception e){e.printStackTrace();}
                            }else if(str_status.equals("already_exists_farmer")){
                                Toast.makeText(getActivity(),
                                        "Farmer already exits.....!", Toast.LENGTH_SHORT).show();
                            }else if(str_status.equals("already_exists_mobile_no")){
                                Toast.makeText(getActivity(), "Mobile No already exits.....!",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Internal Server Error..\nPlease Try Again..", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        progressDialog.dismiss();
                        isProcessing = false;
                        unregisterReceiver();
                        Toast.makeText(getActivity(), "Internal Server Error..\nPlease Try Again..", Toast.LENGTH_SHORT).show();

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so every field is read
                // at that moment, not when the button was clicked.
                Location loc1 = new Location("");
                Location loc2 = new Location("");
                loc2.setLatitude(latitude);
                loc2.setLongitude(longitude);
                SharedPreferences pref = getActivity().getSharedPreferences("RenviMex",Context.MODE_PRIVATE);
                // Both values are 0 until a first successful post has stored them. In that case
                // distanceInMeters stays 0 and no distance is computed.
                loc1.setLatitude(pref.getFloat("lastLatitude",0));
                loc1.setLongitude(pref.getFloat("lastLongitude",0));
                // distance from the last successfully submitted location
                double distanceInMeters = 0;
                // Only the stored latitude is tested. With a stored point and a new fix about 1 km
                // away, distanceTo returns roughly 1000 metres.
                if(loc1.getLatitude()!=0) distanceInMeters = loc1.distanceTo(loc2);

                Map<String, String> params = new HashMap<>();
                // The route history string comes from Utilities and is sent with every post.
                params.put("locationHistoryString", utilities.getLocationRouteHistory());
                params.put("fld_farmer_name", str_farmer_name);
                params.put("fld_address", str_address);
                params.put("user_id", user_id);
                params.put("fld_category_id",str_spicial_personcate);
                params.put("state", str_state);
                params.put("district", str_district);
                params.put("taluka", str_taluka);
                params.put("fld_mobile_no", str_mobile_no);
                params.put("fld_mobile_no2", str_mobile_no2);
                // The total acre field is always sent empty. Per-crop acres travel in
                // selectedAcers, paired by position with selectedCropId.
                params.put("fld_total_acre", "");
                params.put("fld_email_id", str_email);
                params.put("fld_village", str_village);
                params.put("selectedCropId", selectedCropId);
                params.put("selectedAcers", selectedAcers);
                params.put("selectedProductId", selectedProductId);
                params.put("selectedIrrigationId", selectedIrrigationId);
                params.put("currentProductUsed", currentProductUsed);
                params.put("latitude",String.valueOf(latitude));
                params.put("longitude",String.valueOf(longitude));
                // The home activity's static GPS tracker supplies separate network and GPS
                // readings, which are sent along with the fix used for the post.
                params.put("networkLatitude",String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude",String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude",String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude",String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                params.put("differenceByAndroid",String.valueOf(distanceInMeters));
                // Geocodes the submitted coordinates through Class_Global and sends the resulting
                // text as the address.
                params.put("geoAddress",Class_Global.getGeoAddress(getActivity(),latitude,longitude));
                return params;
            }
        };
        // No retry: a retried POST could store the same farmer twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = App.getRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    private void getCropAndIrigationDetails() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "getCropAndIrigationDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        // Each of the three arrays is parsed in its own try, so a missing or
                        // malformed crop array does not stop irrigation or products from loading.
                        arrayListCropDetails.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            try {
                                JSONArray jsonArray_cropDetails = jsonObject.getJSONArray("cropDetailsData");
                                for (int i = 0; i < jsonArray_cropDetails.length(); i++) {
                                    JSONObject jsonArray_object1 = jsonArray_cropDetails.getJSONObject(i);
                                    arrayListCropDetails.add(new CropDetails(jsonArray_object1.getString("fld_crop_id"),
                                            jsonArray_object1.getString("fld_crop_name")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            arrayListIrrigationDetails.clear();
                            try {
                                JSONArray jsonArray_irrigationDetails = jsonObject.getJSONArray("irrigationDetailsData");
                                // The placeholder is added back only after getJSONArray succeeds.
                                // Without an irrigationDetailsData key the list stays empty and
                                // selectedIrrigationId keeps its last value.
                                arrayListIrrigationDetails.add(new IrrigationDetails("0","Select Irrigation Type"));
                                for (int i = 0; i < jsonArray_irrigationDetails.length(); i++) {
                                    JSONObject jsonArray_object1 = jsonArray_irrigationDetails.getJSONObject(i);
                                    arrayListIrrigationDetails.add(new IrrigationDetails(jsonArray_object1.getString("fld_id"),
                                            jsonArray_object1.getString("fld_irrigation_name")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            arrayAdapterIrrigationDetails.notifyDataSetChanged();
                            spinner_irrigation.setAdapter(arrayAdapterIrrigationDetails);

                            // The product list has no adapter to notify, because each product
                            // dialog builds its adapter from this list when it opens.
                            arrayListproductDetails.clear();
                            try {
                                JSONArray jsonArray_productDetails = jsonObject.getJSONArray("productDetailsData");
                                for (int i = 0; i < jsonArray_productDetails.length(); i++) {
                                    JSONObject jsonArray_object1 = jsonArray_productDetails.getJSONObject(i);
                                    arrayListproductDetails.add(new ProductDetails(jsonArray_object1.getString("fld_product_id"),
                                            jsonArray_object1.getString("fld_product_name")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

//=======Retry policy=====================================
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = App.getRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    public void getLocation() {

        // Reads the home activity's shared GetLocationUsingGoogleApi. When it is missing or has no
        // location yet, it is replaced with a new instance, and the read is tried once more below.
        if (Act_Home.getLocationUsingGoogleApi != null) {
            if (Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        } else {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }
        // The second attempt reads the instance the first pass may have just created.
        if (latitude == 0 || longitude == 0) {
            if (Act_Home.getLocationUsingGoogleApi != null) {
                if (Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
                    latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                    longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
                } else {
                    Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
                }
            } else {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }
        // fall back to the last stored location
        if (latitude == 0 || longitude == 0) {
            SharedPreferences sharedPreferences =
                    getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
            String strLat = sharedPreferences.getString("currentLatitude", "0");
            String strLong = sharedPreferences.getString("currentLongitude", "0");
            // Empty stored strings become 0. A stored "18.52" and "73.85" give latitude 18.52 and
            // longitude 73.85, and a missing key gives "0", which parses to 0.
            latitude = strLat.trim().length() > 0 ? Double.parseDouble(strLat) : 0;
            longitude = strLong.trim().length() > 0 ? Double.parseDouble(strLong) : 0;
        }
    }
    private void openMultySelectionDialog(final TextView tvCrop) {
        try {
            // A new adapter is built on each open, sharing both the crop list and
            // sparseBooleanArrayCrop, so earlier checks and typed acres appear again.
            recyclerViewAdapterCrop = new RecyclerViewAdapterCrop(getActivity(), arrayListCropDetails, sparseBooleanArrayCrop);
            final Dialog dialogStateList = new Dialog(getActivity());
            dialogStateList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogStateList.setContentView(R.layout.xml_popup_spinner_multiselect);
            dialogStateList.setCanceledOnTouchOutside(false);
            final RecyclerView rv_Tags = dialogStateList.findViewById(R.id.rv_crop);
            final TextView tv_ok = dialogStateList.findViewById(R.id.tv_ok);
            final TextView tv_cancel = dialogStateList.findViewById(R.id.tv_cancel);
            final TextView tv_popupTitle = dialogStateList.findViewById(R.id.tv_popupTitle);
            tv_popupTitle.setText("SELECT CROP");
            // Cancel only closes the dialog. Row taps have already changed sparseBooleanArrayCrop
            // through the shared instance, while the label and selectedCropId keep their previous
            // values, and the submit sends those.
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogStateList.dismiss();
                }
            });
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String str_crop = "", cropIds = "", acers = "";
                        // The adapter returns the same array it was given, so this keeps
                        // sparseBooleanArrayCrop pointing at the shared instance.
                        sparseBooleanArrayCrop = recyclerViewAdapterCrop.getSparseBooleanArrayselectedItems();
                        for (int i = 0; i < sparseBooleanArrayCrop.size(); i++) {
                            int position = sparseBooleanArrayCrop.keyAt(i);
                            if (position < 0) {
                                sparseBooleanArrayCrop.delete(position);
                            } else {
                                // SparseBooleanArray keys are kept in ascending order, so the id,
                                // acre and label lists follow the order of arrayListCropDetails,
                                // not the order rows were tapped.
                                String fld_crop_name = arrayListCropDetails.get(position).getFld_crop_name();
                                String fld_crop_id = arrayListCropDetails.get(position).getFld_crop_id();
                                String acer = arrayListCropDetails.get(position).getAcer();
                                // The acre stays null for a selected row whose acre field was
                                // never edited. In that case the dialog stays open, and the label,
                                // selectedCropId and selectedAcers are not updated.
                                if(acer==null){
                                    Toast.makeText(getActivity(),"Please Enter Valid Count ..!"
                                            , Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // The first key starts the strings again, so earlier selections
                                // are replaced once every row has its acre. Example: keys 1 and 4
                                // with acres "2" and "1.5" give selectedCropId "id1,id4",
                                // selectedAcers "2,1.5" and the label "name1 (2), name4 (1.5)".
                                // The two id and acre lists pair up by position.
                                if (i == 0) {
                                    str_crop = fld_crop_name + " (" + acer + ")";
                                    cropIds = fld_crop_id;
                                    acers = acer;
                                } else {
                                    str_crop += ", " + fld_crop_name + " (" + acer + ")";
                                    cropIds += "," + fld_crop_id;
                                    acers += "," + acer;
                                }
                            }
                        }
                        selectedCropId = cropIds;
                        selectedAcers = acers;
                        try {
                            // With nothing selected the label returns to its prompt and
                            // selectedCropId is empty, so the submit check stops the submit.
                            if (sparseBooleanArrayCrop.size() > 0) {
                                tvCrop.setText(str_crop);
                            } else {
                                sparseBooleanArrayCrop.clear();
                                tvCrop.setText("Select Crop *");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog closes only after every checked row has an acre value. A
                        // missing acre returns earlier and keeps it open.
                        dialogStateList.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogStateList.dismiss();
                    }
                }
            });
            // With no crops loaded the list gets no adapter. OK then finds no checked rows and
            // resets the label to its prompt.
            if (arrayListCropDetails.size() > 0) {
                try {
                    rv_Tags.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rv_Tags.setItemAnimator(new DefaultItemAnimator());
                    rv_Tags.setAdapter(recyclerViewAdapterCrop);
                    recyclerViewAdapterCrop.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dialogStateList.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMultySelectionDialogProduct(final TextView tvProduct) {
        try {
            // Builds the adapter in the same way as the crop dialog, without acre values. Cancel
            // closes without rebuilding selectedProductId, while the submit check reads only
            // sparseBooleanArrayProduct, which row taps may already have changed.
            recyclerViewAdapterProduct = new RecyclerViewAdapterProduct(getActivity(), arrayListproductDetails, sparseBooleanArrayProduct);
            final Dialog dialogStateList = new Dialog(getActivity());
            dialogStateList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogStateList.setContentView(R.layout.xml_popup_spinner_multiselect);
            dialogStateList.setCanceledOnTouchOutside(false);
            final RecyclerView rv_Tags = dialogStateList.findViewById(R.id.rv_crop);
            final TextView tv_ok = dialogStateList.findViewById(R.id.tv_ok);
            final TextView tv_cancel = dialogStateList.findViewById(R.id.tv_cancel);
            final TextView tv_popupTitle = dialogStateList.findViewById(R.id.tv_popupTitle);
            tv_popupTitle.setText("SELECT PRODUCT");
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogStateList.dismiss();
                }
            });
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String str_product = "";
                        sparseBooleanArrayProduct = recyclerViewAdapterProduct.getSparseBooleanArrayselectedItems();
                        for (int i = 0; i < sparseBooleanArrayProduct.size(); i++) {
                            int position = sparseBooleanArrayProduct.keyAt(i);
                            if (position < 0) {
                                sparseBooleanArrayProduct.delete(position);
                            } else {
                                String fld_product_name = arrayListproductDetails.get(position).getFld_product_name();
                                String fld_product_id = arrayListproductDetails.get(position).getFld_product_id();

                                // Example: checked keys 0 and 2 give selectedProductId "idA,idC"
                                // and the label "nameA, nameC".
                                if (i == 0) {
                                    selectedProductId = fld_product_id;
                                    str_product = fld_product_name;
                                } else {
                                    str_product += ", " + fld_product_name;
                                    selectedProductId += "," + fld_product_id;
                                }
                            }
                        }
                        try {
                            // With nothing checked, selectedProductId keeps its previous value,
                            // but the empty array makes the submit check stop first.
                            if (sparseBooleanArrayProduct.size() > 0) {
                                tvProduct.setText(str_product);
                            } else {
                                sparseBooleanArrayProduct.clear();
                                tvProduct.setText("Select Suggested Product *");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialogStateList.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogStateList.dismiss();
                    }
                }
            });
            if (arrayListproductDetails.size() > 0) {
                try {
                    rv_Tags.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rv_Tags.setItemAnimator(new DefaultItemAnimator());
                    rv_Tags.setAdapter(recyclerViewAdapterProduct);
                    recyclerViewAdapterProduct.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dialogStateList.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one crop row per list item. Checked rows are recorded in the shared
     * SparseBooleanArray, and each row's typed acre is written into its CropDetails item.
     */
    public static class RecyclerViewAdapterCrop extends RecyclerView.Adapter<RecyclerViewHolderCrop> {
        ArrayList<CropDetails> arrayListCropDetails;
        private SparseBooleanArray sparseBooleanArrayselectedItems;
        private Context context;
        public SparseBooleanArray getSparseBooleanArrayselectedItems() {
            return sparseBooleanArrayselectedItems;
        }
        public RecyclerViewAdapterCrop(Context context, ArrayList<CropDetails> arrayListCropDetails, SparseBooleanArray sparseBooleanArray) {
            super();
            this.arrayListCropDetails = arrayListCropDetails;
            this.sparseBooleanArrayselectedItems = sparseBooleanArray;
            this.context = context;
        }
        @Override
        public int getItemCount() {
            // A null list counts as zero rows instead of throwing.
            return (arrayListCropDetails != null) ? arrayListCropDetails.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolderCrop holder, int position) {
            holder.alertTextView.setText(arrayListCropDetails.get(position).getFld_crop_name());
            // Every keystroke stores the field's full text on the item at this position. Clearing
            // the field stores "", not null, so the OK check finds null only for a row whose field
            // was never edited.
            holder.etAcer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    arrayListCropDetails.get(position).setAcer(holder.etAcer.getText().toString());
                }
            });
            // The checkbox always comes from the shared array, so a rebound row shows the stored
            // state rather than a stale one.
            if (sparseBooleanArrayselectedItems.get(position, false)) {
                holder.alertCheckbox.setChecked(true);
            } else {
                holder.alertCheckbox.setChecked(false);
            }

            // A tap removes the key or puts true, so the array holds only checked rows and its
            // size equals the number of checked rows, which the submit check relies on.
            holder.rl_select_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (sparseBooleanArrayselectedItems.get(position, false)) {
                            sparseBooleanArrayselectedItems.delete(position);
                            holder.alertCheckbox.setChecked(false);
                        } else {
                            sparseBooleanArrayselectedItems.put(position, true);
                            holder.alertCheckbox.setChecked(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public RecyclerViewHolderCrop onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the row layout that contains the acre field, which this adapter keeps
            // visible.
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_item_multiple_spinner, parent, false);
            return new RecyclerViewHolderCrop(itemView);
        }
        @Override
        public int getItemViewType(int position) {
            // Returning the position gives each row its own view type. A holder is then reused
            // only for the same position, so the watchers and click listeners added in
            // onBindViewHolder always refer to that row.
            return position;
        }
    }

    /**
     * Shows one product row per list item, with the same tap-to-toggle selection as the crop
     * adapter but no acre input.
     */
    public static class RecyclerViewAdapterProduct extends RecyclerView.Adapter<RecyclerViewHolderProduct> {
        ArrayList<ProductDetails> arrayListproductDetails;
        private SparseBooleanArray sparseBooleanArrayselectedItems;
        private Context context;
        public SparseBooleanArray getSparseBooleanArrayselectedItems() {
            return sparseBooleanArrayselectedItems;
        }
        public RecyclerViewAdapterProduct(Context context, ArrayList<ProductDetails> arrayListproductDetails, SparseBooleanArray sparseBooleanArray) {
            super();
            this.arrayListproductDetails = arrayListproductDetails;
            this.sparseBooleanArrayselectedItems = sparseBooleanArray;
            this.context = context;
        }
        @Override
        public int getItemCount() {
            return (arrayListproductDetails != null) ? arrayListproductDetails.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolderProduct holder, int position) {
            // Products take no amount, so the acre field in the shared row layout is hidden.
            holder.etAcer.setVisibility(View.GONE);
            holder.alertTextView.setText(arrayListproductDetails.get(position).getFld_product_name());
            if (sparseBooleanArrayselectedItems.get(position, false)) {
                holder.alertCheckbox.setChecked(true);
            } else {
                holder.alertCheckbox.setChecked(false);
            }

            // Toggles the product's key in the shared array, which is the only product state the
            // submit check reads.
            holder.rl_select_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (sparseBooleanArrayselectedItems.get(position, false)) {
                            sparseBooleanArrayselectedItems.delete(position);
                            holder.alertCheckbox.setChecked(false);
                        } else {
                            sparseBooleanArrayselectedItems.put(position, true);
                            holder.alertCheckbox.setChecked(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public RecyclerViewHolderProduct onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_item_multiple_spinner, parent, false);
            return new RecyclerViewHolderProduct(itemView);
        }
        @Override
        public int getItemViewType(int position) {
            // One view type per position, as in the crop adapter, so holders are not shared
            // between products.
            return position;
        }

    }

    /**
     * Both holders look up the same four views in list_item_multiple_spinner. The product adapter
     * hides the acre field that the crop adapter fills.
     */
    public static class RecyclerViewHolderProduct extends RecyclerView.ViewHolder {
        TextView alertTextView; CheckBox alertCheckbox; RelativeLayout rl_select_row; EditText etAcer;
        public RecyclerViewHolderProduct(View itemView) {
            super(itemView);
            alertTextView = itemView.findViewById(R.id.alertTextView);
            alertCheckbox = itemView.findViewById(R.id.alertCheckbox);
            rl_select_row = itemView.findViewById(R.id.rl_select_row);
            etAcer = itemView.findViewById(R.id.etAcer);
        }
    }
    public static class RecyclerViewHolderCrop extends RecyclerView.ViewHolder {
        TextView alertTextView; CheckBox alertCheckbox; RelativeLayout rl_select_row; EditText etAcer;
        public RecyclerViewHolderCrop(View itemView) {
            super(itemView);
            alertTextView = itemView.findViewById(R.id.alertTextView);
            alertCheckbox = itemView.findViewById(R.id.alertCheckbox);
            rl_select_row = itemView.findViewById(R.id.rl_select_row);
            etAcer = itemView.findViewById(R.id.etAcer);
        }
    }

    /**
     * Timeout machinery for showDialog. The broadcast receiver removes the pending runnable when a
     * location arrives first.
     */
    private Handler pdCanceller;
    private Runnable progressRunnable;
    /**
     * Shows a non-cancelable wait dialog and schedules the timeout runnable on a Handler created
     * on the calling thread.
     */
    private void showDialog() {
        final Context mContext = getActivity();
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        // after the timeout, broadcast whatever location is known
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Acts only if the dialog is still showing, so a broadcast that already
                    // dismissed it prevents a second lookup and broadcast.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                        // Refreshes latitude and longitude through getLocation, then hands them to
                        // utilities.broadcastLocation together with the context captured when the
                        // dialog opened.
                        utilities.broadcastLocation(mContext ,latitude,longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        pdCanceller = new Handler();
        // The delay is locationTryTimeout seconds in milliseconds. The default 30 gives 30000 ms,
        // and a value of 0 runs the timeout on the next loop pass.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    /**
     * Read from preferences in init. Until init runs it stays 0.
     */
    int locationTryTimeout;
    @Override
    public void onResume() {
        Class_Global.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        Class_Global.getOnPouseBackground();
        super.onPause();
    }
}
