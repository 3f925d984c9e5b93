/*
 * Runs the home screen: a right-side drawer whose rows swap fragments into content_frame, a
 * three-language switch for the company text, and the attendance punch flow. Session state lives
 * in the "RenviMex" shared preferences: login flag, user id and type, attendance flag and date,
 * and last punch coordinates. onCreate reads it, and a logout or a successful punch rewrites it
 * and restarts the activity to rebuild the menu. A punch runs refreshLocation, then a location
 * request raced by a timeout in showDialog, then localBroadcastReceiver, then the
 * add_in_out_details POST. The activity also batches runtime permission requests, checks the Play
 * Store for an immediate update, and hands user id and type to UpdateMobileInfo in onPostCreate.
 */
package com.renvimex.making.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.renvimex.Class_Global;
import com.renvimex.R;
import com.renvimex.making.Fragment.Fragment_About_US;
import com.renvimex.making.Fragment.Fragment_Category_Product;
import com.renvimex.making.Fragment.Fragment_Contact_Us;
import com.renvimex.making.Fragment.Fragment_Expense_Master;
import com.renvimex.making.Fragment.Fragment_Farmer_Registration;
import com.renvimex.making.Fragment.Fragment_LocationRoutes;
import com.renvimex.making.Fragment.Fragment_Login;
import com.renvimex.making.Fragment.Fragment_Notifications;
import com.renvimex.making.Fragment.Fragment_Other_Expense_Master;
import com.renvimex.making.Fragment.Fragment_Outlet_Details;
import com.renvimex.making.Fragment.Fragment_Pin_Location;
import com.renvimex.utils.App;
import com.renvimex.utils.GPSTracker;
import com.renvimex.utils.GetLocationUsingGoogleApi;
import com.renvimex.utils.MyLocationHelper;
import com.renvimex.utils.UpdateMobileInfo;
import com.renvimex.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener callbacks below do nothing. The punch flow gets its coordinates from
 * localBroadcastReceiver or from the timeout fallback in showDialog, not from these callbacks.
 */
public class Act_Home extends AppCompatActivity implements MyLocationHelper.LocationUpdateListener {
    ////////////////// For Updating app from Play Store /////////////////////
    private AppUpdateManager appUpdateManager;
    /**
     * Request code handed to startUpdateFlowForResult. onActivityResult compares against it to
     * pick out the update flow's result from other results.
     */
    private static final int MY_REQUEST_CODE = 5001;
    ////////////////////// End ///////////////////////
    LinearLayout ll_menu;
    /**
     * Static, so its value is shared by every instance and survives the self-restarts this class
     * performs. Rows that show plain information set it to 0, and rows tied to login or location
     * set it to 1. onRestart reloads the home screen only while it is 0.
     */
    public static int Flag;
    /**
     * Static tracker whose network and GPS coordinates are read when the punch request builds its
     * parameters in getParams.
     */
    public static GPSTracker gpsTracker;
    /**
     * Armed by refreshLocation after location updates are requested. The receiver posts a punch
     * only while it is true and clears it on every broadcast, so one refresh leads to at most one
     * POST.
     */
    boolean callAddInOutFunction = false;
    /**
     * Handler and task for the location timeout set up in showDialog. The receiver removes the
     * task so the fallback broadcast does not fire after a real location has arrived.
     */
    private Handler pdCanceller;// for progress
    private Runnable progressRunnable;
    /**
     * One dialog field shared by the location wait in showDialog and the upload in
     * add_in_out_details. The receiver dismisses the first dialog before add_in_out_details
     * replaces the field with the second.
     */
    private ProgressDialog dialog;
    /**
     * Location wait in seconds, read from preferences with a default of 30. It is multiplied by
     * 1000 when the timeout is scheduled.
     */
    int locationTryTimeout;

    /**
     * Request code used by the dealer and medical rows. openPinLocationFragment passes it to
     * enableGps.
     */
    public static final int REQUEST_ID = 111;
    /**
     * Static helper that getLocation may replace with a fresh instance when it cannot supply a
     * location.
     */
    public static GetLocationUsingGoogleApi getLocationUsingGoogleApi;
    /**
     * Request code for the single batched permission request made in allowPermissions.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    public static int strMinutes;

    /**
     * Drawer rows. Each one gets a click listener in onCreate, and several are shown or hidden
     * according to the login state.
     */
    TableRow tr_home, tr_crops, tr_products, tr_dealer_enquiry, tr_medical_enquiry, tr_farmer, tr_expenses_master,
            tr_other_expenses, tr_login, tr_contactus, tr_in_out, tr_notifications, tr_about_us, trLocations;
    /**
     * Best known coordinates, filled by getLocation and read by the timeout fallback. The
     * parameters of add_in_out_details share these names and shadow them inside that method.
     */
    double latitude, longitude;
    Button btnAboutUs;
    TextView tv_login, tv_in_out;
    TextView companuName, tagLine, description, tvEnglish, tvMarathi, tvHindi;
    View viewEnglish, viewMarathi, viewHindi;
    /**
     * Tab colours. The selected language tab gets white text and a white underline, and the other
     * two get the tab colours.
     */
    int whiteColor, tabTextColor, tabColor;

    /**
     * is_login is only ever compared with "yes". user_type decides between the outlet-details path
     * and the pin-location path in the enquiry rows.
     */
    String is_login, user_type;
    String user_id;
    String user_name;

    private DrawerLayout drawer;

    /**
     * isAttend is true after a punch-in on the day stored in attend_date. The punch and farmer
     * rows reload it from preferences before use. isFarmer records which row started the current
     * location refresh.
     */
    boolean isAttend, isFarmer;
    /**
     * Date of the last successful punch, written as "dd-MM-yyyy" by add_in_out_details and
     * compared as a plain string with today's date.
     */
    String attend_date;

    View view_home;
    View view_dealer_enquiry;
    View view_medical_enquiry;
    View view_farmer;
    View view_expenses_master;
    View view_other_expenses;
    View view_login;
    View view_contactus;
    View view_in_out;
    View view_notifications;
    View view_about_us;

    String mobileInfo = "", model = "", apkVersion = "", apiVersion = "", sdkVersion = "", firebaseToken = "";
    Utilities utilities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_home);
        // Starts the Play Store update check first. The result arrives asynchronously and does not
        // hold up the rest of onCreate.
        checkUpdate();

        // Assigns the locationHelper field declared further down. refreshLocation uses it to start
        // location updates for a punch.
        locationHelper = new MyLocationHelper(this, this);

        whiteColor = getResources().getColor(R.color.white);
        tabTextColor = getResources().getColor(R.color.tabTextColor);
        tabColor = getResources().getColor(R.color.tabColor);

        drawer = findViewById(R.id.drawer_layout);

        // Missing keys fall back to "" or false. This keeps the later is_login.equals and
        // user_type.equals calls working right after a logout has cleared the preferences.
        SharedPreferences sp = getSharedPreferences("RenviMex", MODE_PRIVATE);
        user_id = sp.getString("user_id", "");
        user_name = sp.getString("user_name", "");
        is_login = sp.getString("is_login", "");
        user_type = sp.getString("user_type", "");
        isAttend = sp.getBoolean("isAttend", false);
        attend_date = sp.getString("attend_date", "");
        // After a logout clears the preferences, this falls back to the default of 30 seconds.
        locationTryTimeout = sp.getInt("locationTryTimeout", 30);

        // Created before getLocation runs, so the first attempt there uses this instance instead
        // of building another.
        getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(this, this);

        gpsTracker = new GPSTracker(this);
        utilities = new Utilities(this);

        // Fills latitude and longitude now, so the timeout fallback has a value even if no fresh
        // fix arrives later.
        getLocation();

        ll_menu = findViewById(R.id.ll_menu);
        btnAboutUs = findViewById(R.id.btnAboutUs);
        companuName = findViewById(R.id.company_name);
        tagLine = findViewById(R.id.tagline);
        description = findViewById(R.id.activity_main_jtv_text);
        tvEnglish = findViewById(R.id.tvEnglish);
        tvMarathi = findViewById(R.id.tvMarathi);
        tvHindi = findViewById(R.id.tvHindi);
        viewEnglish = findViewById(R.id.viewEnglish);
        viewMarathi = findViewById(R.id.viewMarathi);
        viewHindi = findViewById(R.id.viewHindi);


        ll_menu.setVisibility(View.VISIBLE);
        // The menu button toggles the drawer, which is anchored on the right.
        ll_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
            }
        });

        // Same navigation steps as the drawer rows. It pops the whole back stack inclusively, then
        // replaces content_frame and adds one entry. A drawer navigation therefore leaves exactly
        // one entry, which onBack pops while making the menu visible again.
        btnAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Flag = 0;
                Class_Global.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment_About_US mFragment = new Fragment_About_US();
                FragmentManager mFragmentManager = getFragmentManager();
                // Popping with null and POP_BACK_STACK_INCLUSIVE removes every entry. Without it,
                // each drawer tap would stack another entry and Back would step through old
                // screens.
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.content_frame, mFragment);
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
            }
        });

        // Stores the app bar in a static field of Class_Global. The listeners registered above
        // read it only when clicked, by which time this assignment has run.
        Class_Global.ll_appbar = findViewById(R.id.ll_appbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Class_Global.ll_appbar.setElevation(0);
        }

        NavigationView navigationView = findViewById(R.id.nav_view);

        TextView tv_navUserName = navigationView.findViewById(R.id.tv_navUserName);
        TextView tvNavAppVersionNo = navigationView.findViewById(R.id.tvNavAppVersionNo);

        // Fixed label text for the drawer footer.
        tvNavAppVersionNo.setText("V 2.1");
        // A blank or missing stored name hides the name view entirely instead of showing an empty
        // line.
        if (user_name != null && user_name.trim().length() > 0) {
            tv_navUserName.setText(user_name);
        } else {
            tv_navUserName.setVisibility(View.GONE);
        }

        tr_home = navigationView.findViewById(R.id.tr_home);
        tr_crops = navigationView.findViewById(R.id.tr_crops);
        tr_products = navigationView.findViewById(R.id.tr_products);
        tr_dealer_enquiry = navigationView.findViewById(R.id.tr_dealer_enquiry);
        tr_medical_enquiry = navigationView.findViewById(R.id.tr_medical_enquiry);
        tr_farmer = navigationView.findViewById(R.id.tr_farmer);
        tr_expenses_master = navigationView.findViewById(R.id.tr_expenses_master);
        tr_other_expenses = navigationView.findViewById(R.id.tr_other_expenses);
        tr_login = navigationView.findViewById(R.id.tr_login);
        tr_contactus = navigationView.findViewById(R.id.tr_contactus);
        tr_in_out = navigationView.findViewById(R.id.tr_in_out);
        tr_notifications = navigationView.findViewById(R.id.tr_notifications);
        tr_about_us = navigationView.findViewById(R.id.tr_about_us);
        trLocations = navigationView.findViewById(R.id.trLocations);

        view_home = navigationView.findViewById(R.id.view_home);
        view_dealer_enquiry = navigationView.findViewById(R.id.view_dealer_enquiry);
        view_medical_enquiry = navigationView.findViewById(R.id.view_medical_enquiry);
        view_farmer = navigationView.findViewById(R.id.view_farmer);
        view_expenses_master = navigationView.findViewById(R.id.view_expenses_master);
        view_other_expenses = navigationView.findViewById(R.id.view_other_expenses);
        view_login = navigationView.findViewById(R.id.view_login);
        view_contactus = navigationView.findViewById(R.id.view_contact_us);
        view_in_out = navigationView.findViewById(R.id.view_in_out);
        view_notifications = navigationView.findViewById(R.id.view_notification);
        view_about_us = navigationView.findViewById(R.id.view_about_us);

        tv_login = navigationView.findViewById(R.id.tv_login);
        tv_in_out = navigationView.findViewById(R.id.tv_in_out);
        view_login = navigationView.findViewById(R.id.view_login);
        view_in_out = navigationView.findViewById(R.id.view_in_out);

        // Today's date in the same "dd-MM-yyyy" form used for attend_date, so equality of the
        // strings means the same calendar day. Listeners below capture this value, so they compare
        // with the date at the time the activity was created.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = format.format(c.getTime());


        // A punch-in stored on an earlier day does not count. The label falls back to IN PUNCH,
        // and the flag is reset both in memory and in preferences.
        if (isAttend && formattedDate.equals(attend_date)) {
            tv_in_out.setText("OUT PUNCH");
        } else {
            tv_in_out.setText("IN PUNCH");
            isAttend = false;

            // commit writes synchronously, so later reads of "isAttend" in the row listeners
            // already see false.
            SharedPreferences.Editor spe = getSharedPreferences("RenviMex", MODE_PRIVATE).edit();
            spe.putBoolean("isAttend", false);
            spe.commit();

        }

        // Rows start hidden. The login block further down shows farmer, expenses, in/out and
        // dealer for a logged-in user. Medical enquiry and other expenses stay hidden in both
        // branches.
        tr_farmer.setVisibility(View.GONE);
        view_farmer.setVisibility(View.GONE);

        tr_expenses_master.setVisibility(View.GONE);
        view_expenses_master.setVisibility(View.GONE);

        tr_in_out.setVisibility(View.GONE);
        view_in_out.setVisibility(View.GONE);

        tr_other_expenses.setVisibility(View.GONE);
        view_other_expenses.setVisibility(View.GONE);

        tr_medical_enquiry.setVisibility(View.GONE);
        view_medical_enquiry.setVisibility(View.GONE);

        // Each language tab highlights itself, dims the other two, and swaps company name, tagline
        // and description to that language's string resources.
        tvEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvEnglish.setTextColor(whiteColor);
                tvMarathi.setTextColor(tabTextColor);
                tvHindi.setTextColor(tabTextColor);

                viewEnglish.setBackgroundColor(whiteColor);
                viewMarathi.setBackgroundColor(tabColor);
                viewHindi.setBackgroundColor(tabColor);

                companuName.setText(getResources().getString(R.string.company_name_english));
                tagLine.setText(getResources().getString(R.string.tag_line_english));
                description.setText(getResources().getString(R.string.description_english));
            }
        });

        tvMarathi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvEnglish.setTextColor(tabTextColor);
                tvMarathi.setTextColor(whiteColor);
                tvHindi.setTextColor(tabTextColor);

                viewEnglish.setBackgroundColor(tabColor);
                viewMarathi.setBackgroundColor(whiteColor);
                viewHindi.setBackgroundColor(tabColor);

                companuName.setText(getResources().getString(R.string.company_name_marathi));
                tagLine.setText(getResources().getString(R.string.tag_line_marathi));
                description.setText(getResources().getString(R.string.description_marathi));
            }
        });

        tvHindi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvEnglish.setTextColor(tabTextColor);
                tvMarathi.setTextColor(tabTextColor);
                tvHindi.setTextColor(whiteColor);

                viewEnglish.setBackgroundColor(tabColor);
                viewMarathi.setBackgroundColor(tabColor);
                viewHindi.setBackgroundColor(whiteColor);

                companuName.setText(getResources().getString(R.string.company_name_hindi));
                tagLine.setText(getResources().getString(R.string.tag_line_hindi));
                description.setText(getResources().getString(R.string.description_hindi));
            }
        });

        // Home reloads the activity instead of changing fragments, which also discards the
        // fragment back stack.
        tr_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;

                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }

                ll_menu.setVisibility(View.VISIBLE);

                // Starting a new instance and finishing this one makes onCreate run again, so the
                // menu and punch label reflect the current preferences.
                Intent i = new Intent(Act_Home.this, Act_Home.class);
                startActivity(i);
                finish();
            }
        });

        // Opens the location-routes fragment with the same clear-then-add steps as the other rows.
        trLocations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;
                Class_Global.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment_LocationRoutes mFragment = new Fragment_LocationRoutes();
                FragmentManager mFragmentManager = getFragmentManager();
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.content_frame, mFragment);
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
            }
        });

        tr_crops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;
                Class_Global.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment_About_US mFragment = new Fragment_About_US();
                FragmentManager mFragmentManager = getFragmentManager();
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.content_frame, mFragment);
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
            }
        });

        tr_products.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;
                Class_Global.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);
                Fragment_Category_Product mFragment = new Fragment_Category_Product();
                FragmentManager mFragmentManager = getFragmentManager();
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.content_frame, mFragment);
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
            }
        });

        // Flag is set to 1 so that onRestart keeps the opened screen instead of reloading home.
        tr_medical_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Flag = 1;
                Class_Global.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Bundle bundle = new Bundle();
                bundle.putString("type", "Medical");

                // With an empty user type, the outlet-details fragment opens without the bundle.
                // The "type" argument is attached only on the pin-location path.
                if (user_type.equals("")) {
                    Fragment_Outlet_Details mFragment = new Fragment_Outlet_Details();
                    FragmentManager mFragmentManager = getFragmentManager();
                    mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.content_frame, mFragment);
                    mFragmentTransaction.addToBackStack(null);
                    mFragmentTransaction.commit();
                } else {
                    Fragment_Pin_Location mFragment = new Fragment_Pin_Location();
                    mFragment.setArguments(bundle);
                    // Goes through the GPS and permission gates in openPinLocationFragment before
                    // the fragment is shown.
                    openPinLocationFragment(mFragment, REQUEST_ID);
                }
            }
        });

        // Same two paths as the medical row, with "Dealer" as the type argument.
        tr_dealer_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 1;
                Class_Global.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Bundle bundle = new Bundle();
                bundle.putString("type", "Dealer");

                if (user_type.equals("")) {
                    Fragment_Outlet_Details mFragment = new Fragment_Outlet_Details();
                    FragmentManager mFragmentManager = getFragmentManager();
                    mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.content_frame, mFragment);
                    mFragmentTransaction.addToBackStack(null);
                    mFragmentTransaction.commit();
                } else {
                    Fragment_Pin_Location mFragment = new Fragment_Pin_Location();
                    mFragment.setArguments(bundle);
                    openPinLocationFragment(mFragment, REQUEST_ID);
                }
            }
        });

        // Farmer registration needs GPS, a location permission and a punch-in made today. Without
        // a punch-in, it offers to run the punch flow instead.
        tr_farmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 1;

                SharedPreferences sp = getSharedPreferences("RenviMex", MODE_PRIVATE);
                // Re-reads the flag because a punch made since onCreate may have changed it in
                // preferences.
                isAttend = sp.getBoolean("isAttend", false);


                Class_Global.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                try {
                    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // When the GPS provider is off, enableGps is tried first with request code
                    // 999. The manual settings dialog appears only when that call returns false.
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (getLocationUsingGoogleApi.enableGps(Act_Home.this, 999) == false) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            startActivity(new Intent(
                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                        // Returns whether or not GPS got enabled, so the user has to tap the row
                        // again after switching it on.
                        return;
                    }

                    // Blocks only when both fine and coarse location are denied. Either one
                    // granted is enough to continue.
                    if (ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        new AlertDialog.Builder(Act_Home.this)
                                .setMessage("Please allow location permission from setting and try again..!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                    } else {
                        // Uses formattedDate from onCreate, so a punch-in made today must match
                        // the date string computed when the activity was created.
                        if (isAttend && formattedDate.equals(attend_date)) {
                            Fragment_Farmer_Registration mFragment = new Fragment_Farmer_Registration();
                            FragmentManager mFragmentManager = getFragmentManager();
                            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                            mFragmentTransaction.replace(R.id.content_frame, mFragment);
                            mFragmentTransaction.addToBackStack(null);
                            mFragmentTransaction.commit();
                        } else {

                            // Choosing IN marks the refresh as started from the farmer row and
                            // runs the same location-then-POST punch as the in/out row.
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            isFarmer = true;
                                            refreshLocation();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                            builder.setMessage("Currently you don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener)
                                    .setNegativeButton("Close", dialogClickListener).setCancelable(true).setTitle("Exit").show();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Opens the expense master with the usual clear-then-add steps. Flag 1 keeps it across
        // onRestart.
        tr_expenses_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 1;
                Class_Global.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);
                Fragment_Expense_Master mFragment = new Fragment_Expense_Master();
                FragmentManager mFragmentManager = getFragmentManager();
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.content_frame, mFragment);
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
            }
        });

        tr_other_expenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 1;
                Class_Global.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);
                Fragment_Other_Expense_Master mFragment = new Fragment_Other_Expense_Master();
                FragmentManager mFragmentManager = getFragmentManager();
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.content_frame, mFragment);
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
            }
        });

        // When logged in, the row asks to log out. Otherwise it opens the login fragment.
        tr_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 1;
                if (is_login.equals("yes")) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    SharedPreferences sp = getSharedPreferences("RenviMex", MODE_PRIVATE);
                                    SharedPreferences.Editor spe = sp.edit();
                                    // clear removes every key in "RenviMex", including the
                                    // attendance flag and date, last punch coordinates, saved
                                    // current location and locationTryTimeout. Each of these then
                                    // falls back to its default.
                                    spe.clear();
                                    spe.commit();

                                    // The restart rebuilds the menu in its logged-out state from
                                    // the now-empty preferences.
                                    Intent i = new Intent(Act_Home.this, Act_Home.class);
                                    startActivity(i);
                                    finish();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                    builder.setMessage("Are you sure to logout?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();

                } else {
                    // Not logged in, so the login screen opens with the usual clear-then-add
                    // steps.
                    Class_Global.ll_appbar.setVisibility(View.VISIBLE);
                    drawer.closeDrawer(Gravity.RIGHT);
                    Fragment_Login mFragment = new Fragment_Login();
                    FragmentManager mFragmentManager = getFragmentManager();
                    mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.content_frame, mFragment);
                    mFragmentTransaction.addToBackStack(null);
                    mFragmentTransaction.commit();
                }
            }
        });

        // Informational screen. Flag 0 lets onRestart reload the home screen on return.
        tr_contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;
                Class_Global.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);
                Fragment_Contact_Us mFragment = new Fragment_Contact_Us();
                FragmentManager mFragmentManager = getFragmentManager();
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.content_frame, mFragment);
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
            }
        });

        tr_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;
                Class_Global.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment_About_US mFragment = new Fragment_About_US();
                FragmentManager mFragmentManager = getFragmentManager();
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.content_frame, mFragment);
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
            }
        });

        tr_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;
                Class_Global.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment_Notifications mFragment = new Fragment_Notifications();
                FragmentManager mFragmentManager = getFragmentManager();
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.content_frame, mFragment);
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
            }
        });

        // Punches in or out depending on the stored flag, after the same GPS and permission gates
        // as the farmer row.
        tr_in_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 1;

                SharedPreferences sp = getSharedPreferences("RenviMex", MODE_PRIVATE);
                // onCreate has already reset a punch-in from an earlier day to false, so here true
                // means a punch-in made today.
                isAttend = sp.getBoolean("isAttend", false);


                Class_Global.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                try {
                    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (getLocationUsingGoogleApi.enableGps(Act_Home.this, 999) == false) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                        return;
                    }

                    if (ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        new AlertDialog.Builder(Act_Home.this)
                                .setMessage("Please allow location permission from setting and try again..!")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                    } else {

                        // The word shown in the confirmation follows the flag, for example "Out"
                        // when already punched in. The value actually sent to the server is chosen
                        // again in getParams.
                        final String status;
                        if (isAttend) {
                            status = "Out";
                        } else {
                            status = "In";
                        }

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:

                                        // Marks the refresh as started from the in/out row before
                                        // the shared location flow runs.
                                        isFarmer = false;
                                        refreshLocation();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                        // Not cancelable, so the user must answer Yes or No.
                        builder.setMessage("Are you sure you want to " + status + "?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Shows the rows that need a session only when is_login is exactly "yes". Any other value,
        // including "" after a logout, takes the hidden branch.
        if (is_login.equals("yes")) {
            tv_login.setText("LOGOUT");
            tr_farmer.setVisibility(View.VISIBLE);
            view_farmer.setVisibility(View.VISIBLE);

            tr_expenses_master.setVisibility(View.VISIBLE);
            view_expenses_master.setVisibility(View.VISIBLE);


            tr_in_out.setVisibility(View.VISIBLE);
            view_in_out.setVisibility(View.VISIBLE);

            tr_dealer_enquiry.setVisibility(View.VISIBLE);
            view_dealer_enquiry.setVisibility(View.VISIBLE);
        } else {
            tv_login.setText("LOGIN");
            tr_farmer.setVisibility(View.GONE);
            view_farmer.setVisibility(View.GONE);

            tr_expenses_master.setVisibility(View.GONE);
            view_expenses_master.setVisibility(View.GONE);

            tr_in_out.setVisibility(View.GONE);
            view_in_out.setVisibility(View.GONE);

            tr_dealer_enquiry.setVisibility(View.GONE);
            view_dealer_enquiry.setVisibility(View.GONE);
        }


        // Requested after all listeners are set, so the screen is usable while the system dialog
        // is up.
        allowPermissions();

        if (getIntent().getExtras() != null) {
            Bundle fromNotification = getIntent().getExtras().getBundle("fromNotifications");
        }

    }

    ////////////////////////////////// To unregister receiver /////////////////////////

    @Override
    protected void onDestroy() {
        // The receiver is registered only when a punch starts, so it may not be registered here.
        // The wrapper method swallows the exception that unregistering an unregistered receiver
        // throws.
        super.onDestroy();
        unregisterReceiver();
    }

    public void unregisterReceiver() {
        try {
            // Also called after each upload response, so by onDestroy the receiver may already be
            // gone and this call throws into the catch below.
            unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the coordinates broadcast under Class_Global.BROADCAST_NAME during a punch, whether
     * from a real fix or from the timeout fallback in showDialog.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Cancels the pending timeout so it cannot dismiss the upload dialog or broadcast
                // a second time.
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                // Only the first broadcast after refreshLocation posts a punch. Later ones fall to
                // the else branch and change nothing.
                if (callAddInOutFunction) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // Missing extras default to 0. Such a punch would be sent with 0,0
                    // coordinates.
                    double lat = intent.getDoubleExtra("latitude", 0);
                    double lng = intent.getDoubleExtra("longitude", 0);
                    add_in_out_details(lat, lng);

                    // Cleared after posting so that a repeat broadcast while the upload runs
                    // cannot send a second punch.
                    callAddInOutFunction = false;
                } else {
                    callAddInOutFunction = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /////////////////////// End ///////////////////

    ///////////////////////////////// PIN LOCATION FRAGMENT ///////////////////////////////////////

    public void openPinLocationFragment(Fragment fragment, int requestId) {
        // Applies the same GPS and permission gates as the punch rows, passing requestId on to
        // enableGps. It shows the fragment only when both pass, and returns after any GPS prompt
        // so the user has to tap again.
        try {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (getLocationUsingGoogleApi.enableGps(Act_Home.this, requestId) == false) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
                return;
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this)
                        .setMessage("Please allow location permission from setting and try again..!")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
            } else {
                FragmentManager mFragmentManager = getFragmentManager();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                mFragmentTransaction.replace(R.id.content_frame, fragment);
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////// End /////////////////////

    private void allowPermissions() {

        // Checks each permission and collects only those still denied, so already granted ones are
        // not asked for again.
        int permissionCALL_PHONE = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE);
        int permissionReadStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionGPS = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionGPS_coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Storage, phone call, both location permissions and phone state, plus notifications on
        // newer systems, all go into this one list.
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionReadStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionCALL_PHONE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CALL_PHONE);
        }

        if (permissionGPS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (permissionGPS_coarse != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // READ_PHONE_STATE PERMISSION CHECK
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        // Adds the notification permission on Android 13 and later, before the list is turned into
        // the request.
        requestNotificationPermission(listPermissionsNeeded);

        // Asks only for the permissions still missing, all in one request: an activity runs one
        // permission request at a time and drops any other made meanwhile. When nothing is
        // missing, no request is made.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Re-reads user id and type after onCreate and hands them to UpdateMobileInfo. After a logout
     * both are "".
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("RenviMex", MODE_PRIVATE);
        user_id = sp.getString("user_id", "");
        user_type = sp.getString("user_type", "");

        // The object is not kept. Whatever it does happens through its constructor.
        new UpdateMobileInfo(this, user_id, user_type);
    }

    ////////////////////////// FOR LOCATION ///////////////////////////////

    private MyLocationHelper locationHelper;

    /**
     * Left empty. The punch flow does not depend on these callbacks.
     */
    @Override
    public void onStartLoc() {

    }

    @Override
    public void onUpdateLoc(Location location) {

    }

    @Override
    public void onCompleteLoc() {

    }

    /**
     * Takes the helper's location if it can give one, otherwise replaces the helper with a new
     * instance. It tries once more when either coordinate is still 0, then falls back to the saved
     * current location.
     */
    public void getLocation() {
        if (getLocationUsingGoogleApi != null && getLocationUsingGoogleApi.canGetLocation() && getLocationUsingGoogleApi.getLocation() != null) {
            latitude = getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(Act_Home.this, this);
        }

        // A coordinate of exactly 0 is treated as missing, so a point lying on the equator or the
        // prime meridian also triggers the retry and the fallback.
        if (latitude == 0 || longitude == 0) {

            if (getLocationUsingGoogleApi != null && getLocationUsingGoogleApi.canGetLocation() && getLocationUsingGoogleApi.getLocation() != null) {
                latitude = getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(Act_Home.this, this);
            }

        }

        // Fall back to the last saved location
        if (latitude == 0 || longitude == 0) {
            // Saved coordinates are stored as strings defaulting to "0". When nothing is stored,
            // both stay 0.
            SharedPreferences sp = getSharedPreferences("RenviMex", MODE_PRIVATE);
            String strLat = sp.getString("currentLatitude", "0");
            String strLng = sp.getString("currentLongitude", "0");

            // Blank strings map to 0 instead of being parsed. For example, "18.52" becomes 18.52,
            // while "" becomes 0.
            latitude = strLat.trim().length() > 0 ? Double.parseDouble(strLat) : 0;
            longitude = strLng.trim().length() > 0 ? Double.parseDouble(strLng) : 0;
        }

    }

    //////////////////// For Back Press ///////////////////////

    @Override
    public void onBackPressed() {
        // All back presses go through onBack, which may end up asking before leaving the app.
        onBack();
    }

    /**
     * Closes the drawer if it is open, then acts on the fragment back stack depth: 0 asks to exit,
     * 1 pops and shows the menu button, and more than 1 pops one entry.
     */
    public void onBack() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // GravityCompat.END resolves to the right side in left-to-right layouts, the side the
        // drawer is opened from elsewhere with Gravity.RIGHT.
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }

        FragmentManager fm = getFragmentManager();
        // Every navigation in this class clears the stack and adds one entry. A depth of 1 is
        // therefore the normal state while a drawer screen is shown.
        int backStackEntryCount = fm.getBackStackEntryCount();

        // Nothing left to pop, so Back would leave the app. It asks first, and only Yes finishes
        // the activity.
        if (backStackEntryCount == 0) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            finish();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure to exit?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();
        } else if (backStackEntryCount == 1) {
            // Returning to the bare home screen, so the menu button is made visible again before
            // popping.
            ll_menu.setVisibility(View.VISIBLE);
            getFragmentManager().popBackStack();
        } else {
            // Entries added in this class are named null, so for them fragmentName is null.
            String fragmentName = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            if (fragmentName != null) {
                if (fragmentName.equals("Products")) {

                }
            }

            getFragmentManager().popBackStack();
        }
    }

    ////////////////// End ////////////////////


    ////////////////////////////////// ADD IN OUT DETAILS //////////////////////////

    private void add_in_out_details(final double latitude, final double longitude) {

        // Replaces the shared dialog field with a non-cancelable loading dialog that stays up
        // until the response or error arrives.
        dialog = new ProgressDialog(Act_Home.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading..!");
        dialog.setCancelable(false);
        dialog.show();

        // Form-encoded POST to Class_Global.Base_Url with "add_in_out_details" appended. The body
        // comes from getParams below.
        StringRequest postRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "add_in_out_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both the response and error paths dismiss the dialog and drop the receiver, so
                // no further broadcasts reach this activity after the request ends.
                dialog.dismiss();
                // Unregisters after the request ends. The next refreshLocation registers the
                // receiver again.
                unregisterReceiver();

                try {
                    JSONObject jread = new JSONObject(response);

                    String status = jread.getString("status");

                    // Only "success" changes stored state. "error" shows a toast, and any other
                    // status only closes the dialog.
                    if (status.equals("success")) {

                        // Called only after the server accepts the punch, so data is truncated
                        // only once it has been sent.
                        utilities.truncateDatabase();

                        Toast.makeText(Act_Home.this, "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
                        try {
                            Calendar c = Calendar.getInstance();
                            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                            String formattedDate = format.format(c.getTime());

                            SharedPreferences.Editor spe = getSharedPreferences("RenviMex", MODE_PRIVATE).edit();
                            // Flips the stored flag, so a punch-in becomes punched in and a
                            // punch-out becomes not punched in. It also stamps today's date for
                            // the same-day checks in onCreate and the farmer row.
                            spe.putBoolean("isAttend", !isAttend);
                            spe.putString("attend_date", formattedDate);
                            // Saved as floats for the next punch's distance. At values around 16
                            // to 32 degrees a float keeps steps of 2^-19, about 1.9e-6 degrees,
                            // roughly 0.2 m of latitude.
                            spe.putFloat("lastLatitude", (float) latitude);
                            spe.putFloat("lastLongitude", (float) longitude);
                            spe.commit();

                            // Restarting rebuilds the punch label from the new flag and date.
                            Intent i = new Intent(Act_Home.this, Act_Home.class);
                            startActivity(i);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (status.equals("error")) {
                        // A reply that cannot be parsed is reported with the same message in the
                        // catch below.
                        Toast.makeText(Act_Home.this, "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing "status" key ends up here. Nothing is saved, so
                    // the user can punch again.
                    e.printStackTrace();
                    Toast.makeText(Act_Home.this, "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts report a server error. With no retries, each
                // failed tap sends exactly one attempt.
                dialog.dismiss();
                unregisterReceiver();
                Toast.makeText(Act_Home.this, "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley reads this map when it sends the request, so isAttend and the stored last
            // coordinates are read at send time rather than when add_in_out_details was called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postParam = new HashMap<String, String>();

                // in_out_status is "2" when the stored flag says punched in, so this punch goes
                // out, and "1" otherwise.
                String status;
                if (isAttend) {
                    status = "2";
                } else {
                    status = "1";
                }

                // Location objects are used only for distanceTo. The provider name is left as an
                // empty string.
                Location newLoc = new Location("");
                newLoc.setLatitude(latitude);
                newLoc.setLongitude(longitude);

                Location lastLoc = new Location("");

                SharedPreferences sp = getSharedPreferences("RenviMex", MODE_PRIVATE);
                // Reads the coordinates saved by the previous successful punch. After a logout
                // both fall back to 0.
                float lastLatitude = sp.getFloat("lastLatitude", 0);
                float lastLongitude = sp.getFloat("lastLongitude", 0);
                lastLoc.setLatitude(lastLatitude);
                lastLoc.setLongitude(lastLongitude);

                // Distance in metres from the previous punch, left at 0 when no previous latitude
                // is stored. For example, two punches about 0.01 degrees of latitude apart give
                // roughly 1100.
                double differenceByAndroid = 0;
                if (lastLoc.getLatitude() != 0) {
                    differenceByAndroid = lastLoc.distanceTo(newLoc);
                }

                // The route history string from Utilities is sent along with the punch.
                // truncateDatabase runs only after a successful reply.
                String LocationHistoryString = utilities.getLocationRouteHistory();

                postParam.put("user_id", user_id);
                postParam.put("in_out_status", status);
                postParam.put("latitude", String.valueOf(latitude));
                postParam.put("longitude", String.valueOf(longitude));
                postParam.put("networkLatitude", String.valueOf(gpsTracker.getNetworkLatitude()));
                postParam.put("networkLongitude", String.valueOf(gpsTracker.getNetworkLongitude()));
                postParam.put("gpsLatitude", String.valueOf(gpsTracker.getGPSLatitude()));
                postParam.put("gpsLongitude", String.valueOf(gpsTracker.getGPSLongitude()));
                postParam.put("differenceByAndroid", String.valueOf(differenceByAndroid));
                postParam.put("locationHistoryString", LocationHistoryString);
                // Address text from Class_Global for the punch coordinates, computed while the
                // body is built.
                String geoAddress = Class_Global.getGeoAddress(Act_Home.this, latitude, longitude);
                postParam.put("geoAddress", geoAddress);

                return postParam;
            }

        };
        // Allows 25 seconds and no retry: a retried POST could store the punch twice.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(25 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the shared queue from App instead of creating one per request.
        RequestQueue requestQueue = App.getRequestQueue(this);
        requestQueue.add(postRequest);
    }

    ////////////////////////////////// For In Out Location /////////////////////////////

    private void showDialog() {

        // Non-cancelable, so the user cannot leave the wait. Only the receiver or the timeout task
        // closes it.
        dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        // If no location arrives in time, broadcast the best known one
        progressRunnable = () -> {
            // Acts only if the wait dialog is still up. Once the receiver has handled a real
            // location, the dialog is gone and the fallback does nothing.
            try {
                // On timeout the best known coordinates are broadcast. Since callAddInOutFunction
                // is still true, the receiver posts the punch with them.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    getLocation();
                    utilities.broadcastLocation(Act_Home.this, latitude, longitude);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        // The Handler is created on the main thread, so the timeout runs there, in order with the
        // receiver's callbacks.
        pdCanceller = new Handler();
        // locationTryTimeout is in seconds: the stored default of 30 waits 30 s.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    /**
     * Starts one punch: registers the receiver, opens the wait dialog with its timeout, resets the
     * counters on GetLocationUsingGoogleApi, requests a location, and finally arms
     * callAddInOutFunction.
     */
    private void refreshLocation() {

        // Registered before the request so that no early broadcast is missed.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within the app.
        ContextCompat.registerReceiver(this, localBroadcastReceiver, new IntentFilter(Class_Global.BROADCAST_NAME), ContextCompat.RECEIVER_NOT_EXPORTED);

        showDialog();

        // Resets static state on GetLocationUsingGoogleApi so each punch starts from zero counts.
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;

        // Asks MyLocationHelper for a fresh location. The result is expected to arrive as a
        // broadcast handled by localBroadcastReceiver.
        locationHelper.requestLocationUpdate();
        // Set last, yet still before any delivery: the receiver runs on the main thread only after
        // this method returns.
        callAddInOutFunction = true;
    }

    ////////////////////////////// To request notification permission ////////////////////////////

    // Adds the notification permission, which exists from Android 13, to the permissions to ask for.
    private void requestNotificationPermission(List<String> listPermissionsNeeded) {
        // Before Android 13 the list is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 (API level 33)
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    //////////////// For Calling Activity //////////////////

    @Override
    public void onRestart() {
        // Coming back to this activity while Flag is 0 reloads the home screen. This includes the
        // start, since a static int begins at 0, and the informational rows.
        super.onRestart();
        // Flag becomes 1 before the restart so that the new instance does not reload again on its
        // own next restart.
        if (Flag == 0) {
            Flag = 1;
            Intent i = new Intent(this, Act_Home.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Class_Global is told before super.onResume, and again in onPause, each time the screen comes
     * to the front or leaves it.
     */
    @Override
    public void onResume() {
        Class_Global.getOnResumeBackground(this);
        super.onResume();
    }

    /**
     * Pairs with onResume so Class_Global gets a matching call when the screen leaves the front.
     */
    @Override
    public void onPause() {
        Class_Global.getOnPouseBackground();
        super.onPause();
    }

    ////////////////////////////////////////// For Updating App from Play Store ///////////////////////////////////////////
    private void checkUpdate() {

        // Asks the Play Store for update information. Nothing happens unless an update is
        // available and the immediate type is allowed.
        appUpdateManager = AppUpdateManagerFactory.create(this);

//        Helps to check update
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

//            If an update available for our app.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {

//                If an immediate update is allowed
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        // Starts the full-screen immediate update. Its outcome returns through
                        // onActivityResult with MY_REQUEST_CODE.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                this,
                                MY_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }

        });

    }

    /**
     * Results with other request codes go to super only.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of RESULT_OK needs no action here. Any other result starts the update check
        // again.
        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Log.d("UPDATE", "Update flow failed! Result code: " + resultCode);
                // If the update is cancelled or fails, request it again.
                checkUpdate();
            }
        }
    }

}
