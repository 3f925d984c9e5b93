/*
 * Collects one "other expense" entry through a form and posts it to the server. On view creation,
 * init presets the date to today and installs a "Select Dealer" placeholder in the spinner. When
 * online, it also requests the user's dealers, which ParseJSONDealerDetails appends after the
 * placeholder. Tapping submit runs onClick, which copies the inputs into fields and validates them
 * in a fixed order. If every check passes and a connection exists,
 * add_details_other_expenses_master posts those fields, and a "success" status opens the home
 * activity and finishes the current one.
 */
package com.renvimex.making.Fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.renvimex.model.Model_Spinner_Dealer;
import com.renvimex.utils.App;
import com.renvimex.utils.Class_ConnectionDetector;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener; only the submit button is routed to onClick.
 */
public class Fragment_Other_Expense_Master extends Fragment implements View.OnClickListener {
    EditText et_gift_qty;
    EditText et_expected_food_coste, et_faculty;
    TextView tv_expenses_date, tv_location, tv_dealer_name, tv_other, tv_venue, tv_tentative_member, tv_remark, tv_faculty, tv_gift_qty, tv_expected_food_cost;
    EditText et_location, et_venue, et_other, et_remark, et_tentative_member;
    Button bt_submit;
    private Spinner sp_dealer;
    private TextView tv_date_text, tv_total_amount, tv_daily_total, tv_expenses_name, tv_employee_name, tv_title;
    /**
     * onClick copies the form into these fields, and getParams sends the copies. Text edited after
     * tapping submit is therefore not sent until the next tap. status holds the last submit reply.
     */
    private String expenses_name, expenses_date, employee_name, dealer_name, dealer, location, other, daily_total, total_amount, expected_food_cost, gift_qty, venue, tentative_member, remark, status, user_id, user_name, faculty;
    private int fractionLimit;
    private String str_date;
    /**
     * Numeric copies used only to prove the text parses; they are not sent.
     */
    Double expected_food_cost1, gift_qty1, tentative_member1;
    private Class_Global class_global;
    /**
     * Backs the dealer spinner. Once init has run, index 0 holds the placeholder with id "0".
     */
    ArrayList<Model_Spinner_Dealer> List_Dealer = new ArrayList<>();
    private ArrayAdapter<Model_Spinner_Dealer> arrayadapter_dealer;
    private Class_ConnectionDetector cd = new Class_ConnectionDetector(getActivity());
    private View myview;
    private LinearLayout coordinatorLayout;
    /**
     * "0" matches the placeholder's id, and onClick rejects it as no dealer chosen.
     */
    private String dealer_id = "0";
    private int year;
    private int month;
    private int day;
    /**
     * Created fresh in the date field's click handler just before the picker opens, so the date
     * listener always finds it set.
     */
    private Calendar myCalendar;
    ImageView img_calender;

    /**
     * Writes the picked date as dd-MM-yyyy in the US locale, the form of the initial text from
     * init(). The field is sent exactly as displayed.
     */
    private DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month,
                              int day) {

            // The picked values overwrite the calendar that was set to now when the dialog opened.
            // The month is zero-based, as Calendar expects, so month 2 formats as "03".
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);

            String myFormat = "dd-MM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

            tv_expenses_date.setText(sdf.format(myCalendar.getTime()));
        }
    };

    public Fragment_Other_Expense_Master() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.xml_other_expense_master, container, false);
        // Read before init, so user_id is set before the dealer request is queued.
        SharedPreferences sp = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
        user_id = sp.getString("user_id", "");
        user_name = sp.getString("user_name", "");

        init();
        class_global = new Class_Global();
        // Replaces this thread's StrictMode policy with one that permits every operation. It is
        // set after init, so it applies only to later work on the thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        return myview;
    }

    public void init() {
        cd = new Class_ConnectionDetector(getActivity());

        // Class_Global.ll_appbar is a static view. It and the host activity's ll_logo and ll_menu
        // layouts are made visible, so the host activity's layout must contain both ids.
        Class_Global.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout ll_log = getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menun = getActivity().findViewById(R.id.ll_menu);
        ll_menun.setVisibility(View.VISIBLE);
        ll_log.setVisibility(View.VISIBLE);
        tv_expenses_date = myview.findViewById(R.id.tv_expenses_date);
        tv_location = myview.findViewById(R.id.tv_location);
        tv_dealer_name = myview.findViewById(R.id.tv_dealer_name);
        tv_other = myview.findViewById(R.id.tv_other);
        tv_venue = myview.findViewById(R.id.tv_venue);
        tv_tentative_member = myview.findViewById(R.id.tv_tentative_member);
        tv_remark = myview.findViewById(R.id.tv_remark);
        tv_faculty = myview.findViewById(R.id.tv_faculty);
        tv_gift_qty = myview.findViewById(R.id.tv_gift_qty);
        tv_expected_food_cost = myview.findViewById(R.id.tv_expected_food_cost);
        bt_submit = myview.findViewById(R.id.bt_submit);
        et_location = myview.findViewById(R.id.et_location);
        et_venue = myview.findViewById(R.id.et_venue);
        et_gift_qty = myview.findViewById(R.id.et_gift_qty);
        et_other = myview.findViewById(R.id.et_other);
        et_remark = myview.findViewById(R.id.et_remark);
        et_faculty = myview.findViewById(R.id.et_faculty);
        et_faculty = myview.findViewById(R.id.et_faculty);
        et_tentative_member = myview.findViewById(R.id.et_tentative_member);
        et_expected_food_coste = myview.findViewById(R.id.et_expected_food_coste);
        sp_dealer = myview.findViewById(R.id.sp_dealer);

        coordinatorLayout = myview.findViewById(R.id.coordinatorLayout1);
        Calendar c = Calendar.getInstance();

        // Today in the date picker's form, so the server gets one form of date.
        String formattedDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c.getTime());
        tv_expenses_date.setText(formattedDate);
        bt_submit = myview.findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);

        // The picker always opens at today, not at the date already shown in the field.
        tv_expenses_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCalendar = Calendar.getInstance();
                DatePickerDialog dpDialog = new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dpDialog.show();
            }

        });
        // Not focusable, so the date changes only through the picker.
        tv_expenses_date.setFocusable(false);
        if (cd.isConnectingToInternet()) {
            get_dealer_details();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection..!", Toast.LENGTH_SHORT).show();
        }

        // The dealer request above only queues. Volley delivers its reply later on the main
        // thread, after init returns, so the placeholder is already at index 0 when
        // ParseJSONDealerDetails appends.
        List_Dealer.clear();
        List_Dealer.add(new Model_Spinner_Dealer("0", "Select Dealer", "Shop", ""));
        // The adapter wraps List_Dealer itself, so appended dealers show once
        // ParseJSONDealerDetails reattaches it.
        arrayadapter_dealer = new ArrayAdapter<Model_Spinner_Dealer>(getActivity(), R.layout.spinner_dropdown, List_Dealer);
        arrayadapter_dealer.setDropDownViewResource(R.layout.spinner_dropdown);
        sp_dealer.setAdapter(arrayadapter_dealer);
    }

    private void get_dealer_details() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Wait while loading..!!");
        pd.setCancelable(false);
        pd.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "get_dealer_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                ParseJSONDealerDetails(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A reply for a detached fragment is dropped without touching the dialog.
                if (getActivity() == null) {
                    return;
                }
                pd.dismiss();
                // Shows the Volley error's own text rather than a fixed message.
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                return params;
            }
        };
        // Each attempt may wait up to 25 seconds, with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = App.getRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    private void ParseJSONDealerDetails(String response) {
        try {
            // Keep the "Select Dealer" placeholder, drop previously loaded dealers
            if (List_Dealer.size() > 1) {
                List_Dealer.subList(1, List_Dealer.size()).clear();
            }
            // A reply that is not a JSON object throws here and goes to the outer catch, which
            // bypasses the inner finally, so the spinner is not reattached.
            JSONObject jsonObject = new JSONObject(response);
            try {
                // A missing "dealers" key or a malformed entry shows the error toast. Dealers added
                // before the failure remain in the list.
                JSONArray jsonArray = jsonObject.getJSONArray("dealers");
                if (jsonArray.length() > 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject objJson = jsonArray.getJSONObject(j);
                        List_Dealer.add(new Model_Spinner_Dealer(objJson.getString("fld_outlet_id"), objJson.getString("fld_outlet_person"), objJson.getString("fld_outlet_name"), objJson.getString("fld_outlet_city")));

                    }

                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
            } finally {
                // Runs whether the inner parse succeeded or not. Reattaching refreshes the spinner
                // with whatever List_Dealer now holds, and selecting index 0 makes dealer_id read
                // "0" until the user picks a dealer.
                sp_dealer.setAdapter(arrayadapter_dealer);
                sp_dealer.setSelection(0, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }
    }

    public void add_details_other_expenses_master() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Wait while loading..!!");
        pd.setCancelable(false);
        pd.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "add_other_expense_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // If the fragment detached before the reply, the reply is neither dismissed nor
                // parsed.
                if (getActivity() == null) {
                    return;
                }
                pd.dismiss();
                ParseSubmitResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                pd.dismiss();
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The date is read again from the view at send time, not taken from the
                // expenses_date copied in onClick.
                str_date = tv_expenses_date.getText().toString().trim();
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("expenses_date", str_date);
                // All values except the date come from the fields onClick filled on its last
                // passing tap; faculty and other may be empty strings.
                params.put("location", location);
                params.put("dealer_id", dealer_id);
                params.put("venue", venue);
                params.put("tentative_member", tentative_member);
                params.put("expected_food_cost", expected_food_cost);
                params.put("gift_qty", gift_qty);
                params.put("other", other);
                params.put("faculty", faculty);
                params.put("remark", remark);
                return params;
            }
        };
        // No retry: a retried POST could store the same expense twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = App.getRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    private void ParseSubmitResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            status = jsonObject.getString("status");
            // Matches "success" exactly and case-sensitively. Any other status shows the error
            // toast, and a missing status key throws into the catch.
            if (status.equals("success")) {
                // Starts the home activity and finishes the host; the toast below still uses the
                // host, which remains attached at this point, as its context.
                startActivity(new Intent(getActivity(), Act_Home.class));
                getActivity().finish();
                Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(getActivity(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_submit) {
            // A blank gift quantity is written back into the field as "0", so it parses as 0.0
            // below and is sent as "0".
            if (et_gift_qty.getText().toString().equals("")) {
                et_gift_qty.setText("0");
            }
            DecimalFormat df = new DecimalFormat("##.##");
            expenses_date = tv_expenses_date.getText().toString().trim();
            location = et_location.getText().toString().trim();
            venue = et_venue.getText().toString().trim();
            tentative_member = et_tentative_member.getText().toString().trim();
            expected_food_cost = et_expected_food_coste.getText().toString().trim();
            gift_qty = et_gift_qty.getText().toString().trim();
            other = et_other.getText().toString().trim();
            faculty = et_faculty.getText().toString().trim();
            remark = et_remark.getText().toString().trim();
            // The placeholder yields "0", which the dealer check below rejects.
            dealer_id = ((Model_Spinner_Dealer) sp_dealer.getSelectedItem()).getFld_outlet_id();
            try {
                // Checks run in this order and stop at the first failure, each with its own toast;
                // faculty, other and gift quantity are optional. Venue, member count, food cost
                // and remark also reject the exact text "0". A value such as "0.0" passes this
                // step.
                if (expenses_date.equals("") || expenses_date.length() == 0) {
                    Toast.makeText(getActivity(), "Please Expenses Date..!", Toast.LENGTH_SHORT).show();
                } else if (location.equals("") || location.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Location..!", Toast.LENGTH_SHORT).show();
                } else if (dealer_id.equals("0")) {

                    Toast.makeText(getActivity(), "Please Select Dealer!", Toast.LENGTH_SHORT).show();
                } else if (venue.equals("0") || venue.equals("")) {

                    Toast.makeText(getActivity(), "Please Enter Venue!", Toast.LENGTH_SHORT).show();
                } else if (tentative_member.equals("0") || tentative_member.equals("")) {

                    Toast.makeText(getActivity(), "Please Enter Tentative Member!", Toast.LENGTH_SHORT).show();
                } else if (expected_food_cost.equals("0") || expected_food_cost.equals("")) {

                    Toast.makeText(getActivity(), "Please Enter Expected Food Cost!", Toast.LENGTH_SHORT).show();
                } else if (remark.equals("0") || remark.equals("")) {
                    Toast.makeText(getActivity(), "Please Enter Remark!", Toast.LENGTH_SHORT).show();
                } else {
                    // The parsed numbers are never sent; parsing acts only as a numeric check.
                    // Non-numeric cost, quantity or member count throws, and the catch stops the
                    // submit with a message.
                    expected_food_cost1 = Double.parseDouble(expected_food_cost);
                    gift_qty1 = Double.parseDouble(gift_qty);
                    tentative_member1 = Double.parseDouble(tentative_member);
                    // The connection is checked only after every field passes, so offline users
                    // still see validation messages first.
                    if (cd.isConnectingToInternet()) {
                        add_details_other_expenses_master();
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connectivity..!", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Example: a member count of "ten" makes Double.parseDouble throw, control lands
                // here, and no request is queued.
                Toast.makeText(getActivity(), "Please Enter Valid Number!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        // Class_Global is notified before the framework's resume handling; onPause makes the
        // matching call before super.onPause().
        Class_Global.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        Class_Global.getOnPouseBackground();
        super.onPause();
    }
}
