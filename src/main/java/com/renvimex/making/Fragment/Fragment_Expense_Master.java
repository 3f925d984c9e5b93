/*
 * Collects one day's travel and expense figures from a form, keeps a computed kilometre difference
 * and a rounded money total up to date as the user types, checks the entries on submit, and posts
 * them to the server's add_expense_details endpoint. init wires the views, and its text watchers
 * call calculate_total_kilometer and calculate_total, which write into et_total_kilometer and
 * tv_total_amount. onClick copies every field into String fields. getParams reads those fields
 * when Volley builds the request body, and ParseJSON opens the home screen when the reply's status
 * is "success". strExpenseDate is shared state: init sets it to today, and the date listener
 * overwrites it with the picked date.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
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
import com.renvimex.utils.App;
import com.renvimex.utils.Class_ConnectionDetector;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Page hosting the expense form; it is its own click listener, and onClick only acts on the submit
 * button's id.
 */
public class Fragment_Expense_Master extends Fragment implements View.OnClickListener {

    Button bt_submit;

    private Class_ConnectionDetector cd;
    private Class_Global class_global;

    /**
     * Both ids come from the "RenviMex" preferences and are empty strings when never saved; status
     * holds the last server reply's status.
     */
    private String user_id, user_name,status;
    private View myview;

    /**
     * et_total_kilometer is declared as a TextView; calculate_total_kilometer fills it, and it is
     * typed into directly only in public transport mode.
     */
    TextView tv_expenses_date_text, tv_starting_kilometer, tv_visited_place, tv_closing_kilometer, tv_travaling_amount, et_total_kilometer, tv_other_expenses, tv_total_amount_text, tv_total_amount, tv_expenses_date,tv_daily_total, tv_carpenter_meet_expenses;
    EditText et_starting_kilometer, et_closing_kilometer, et_total_amount, et_travaling_amount, et_other_expenses, et_expenses_date, et_visited_place, et_lodging_expenses, et_miscellaneous_allowances, et_petrol_allowances, et_da_allowances, et_vehicle_maintenance_allowances;
    /**
     * Created fresh on each tap of the date text, and read by the date listener, which relies on
     * that tap having run first.
     */
    private Calendar myCalendar;

    /**
     * Snapshots of the form filled in onClick; the request reads these rather than the views, so
     * it carries the values from the moment of the submit click.
     */
    private String expenses_date, visited_place, strExpenseDate, carpenter_meet_expenses, total_kilometer, vehical_maintance_expenses, total_amount, lodging_expenses, miscellaneous_expenses, da_expenses, petrol_expenses, daily_total;

    /**
     * Shared between add_details_expenses_master, which shows it, and the two Volley callbacks,
     * which dismiss it.
     */
    private ProgressDialog dialog;

    private LinearLayout coordinatorLayout;

    Spinner spinner_traveling_mode;
    /**
     * Holds the three travel modes in the order Bike, Car, Public Transport, so Bike is the
     * starting selection.
     */
    ArrayAdapter<String> arrayAdapterTravalingMode;

    /**
     * Rows and dividers for the kilometre inputs, hidden together when public transport is chosen.
     */
    TableRow tbOpeningKM,tbClosingKM;
    View viewOpeningKM,viewClosingKM;

    public Fragment_Expense_Master() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myview = inflater.inflate(R.layout.xml_expense_master, container, false);
        cd = new Class_ConnectionDetector(getActivity());
        class_global = new Class_Global();
        // Private preferences file; getString falls back to "" for a missing key.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");
        user_name = sharedPreferences.getString("user_name", "");
        // init looks views up in myview, so it has to run after the inflate above.
        init();
        // Replaces the calling thread's StrictMode policy with one that flags nothing, which lasts
        // for that thread beyond this page.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        return myview;
    }

    Double stataionary1 = 0.0;
    Double xerox1 = 0.0;
    Double courier1 = 0.0;
    /**
     * Request values default to "0" and to an empty mode until the first submit overwrites them.
     */
    private String starting_kilometer = "0", closing_kilometer="0", travaling_amount="0", other_expenses="0", str_traveling_mode="";
    /**
     * Parsed kilometre readings for the closing-before-starting check; a failed parse leaves the
     * previous values in place, 0.0 on the first submit.
     */
    Double startValue=0.0,endValue=0.0;
    /**
     * Shows the shared app bar, finds every form view, attaches the watchers, seeds today's date
     * and sets up the date picker and travel-mode spinner.
     */
    public void init(){
        // Class_Global.ll_appbar is a static view that the host must have set before this page is
        // created.
        Class_Global.ll_appbar.setVisibility(View.VISIBLE);
        // Logo and menu are looked up in the host activity's layout, not in this page's view.
        LinearLayout llLogo = getActivity().findViewById(R.id.ll_logo);
        LinearLayout llMenu = getActivity().findViewById(R.id.ll_menu);
        llMenu.setVisibility(View.VISIBLE);
        llLogo.setVisibility(View.VISIBLE);

        // One layout serves both the closed spinner and its dropdown rows.
        arrayAdapterTravalingMode = new  ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterTravalingMode.setDropDownViewResource(R.layout.spinner_dropdown);
        // Each addAll call adds one label, so the positions are 0 Bike, 1 Car and 2 Public
        // Transport.
        arrayAdapterTravalingMode.addAll("Bike");
        arrayAdapterTravalingMode.addAll("Car");
        arrayAdapterTravalingMode.addAll("Public Transport");

        tbOpeningKM = myview.findViewById(R.id.tbStartKm);
        tbClosingKM = myview.findViewById(R.id.tbCloseKm);
        viewOpeningKM = myview.findViewById(R.id.viewStartKm);
        viewClosingKM = myview.findViewById(R.id.viewEndKm);

        tv_expenses_date = myview.findViewById(R.id.tv_expenses_date);
        tv_expenses_date_text = myview.findViewById(R.id.tv_expenses_date_text);
        tv_starting_kilometer = myview.findViewById(R.id.tv_starting_kilometer);
        tv_visited_place = myview.findViewById(R.id.tv_visited_place);
        tv_closing_kilometer = myview.findViewById(R.id.tv_closing_kilometer);
        et_total_kilometer = myview.findViewById(R.id.et_total_kilometer);
        tv_travaling_amount = myview.findViewById(R.id.tv_travaling_amount);
        tv_other_expenses = myview.findViewById(R.id.tv_other_expenses);
        spinner_traveling_mode = myview.findViewById(R.id.spinner_traveling_mode);
        tv_expenses_date_text = myview.findViewById(R.id.tv_expenses_date_text);
        tv_total_amount = myview.findViewById(R.id.tv_total_amount);
        tv_total_amount_text = myview.findViewById(R.id.tv_total_amount_text);

        coordinatorLayout = myview.findViewById(R.id.coordinatorLayout);
        et_starting_kilometer = myview.findViewById(R.id.et_starting_kilometer);
        et_visited_place = myview.findViewById(R.id.et_visited_place);
        et_closing_kilometer = myview.findViewById(R.id.et_closing_kilometer);
        et_travaling_amount = myview.findViewById(R.id.et_travaling_amount);
        et_other_expenses = myview.findViewById(R.id.et_other_expenses);
        et_lodging_expenses = myview.findViewById(R.id.et_lodging_expenses);
        et_da_allowances = myview.findViewById(R.id.et_da_allowances);
        et_petrol_allowances = myview.findViewById(R.id.et_petrol_allowances);
        et_vehicle_maintenance_allowances = myview.findViewById(R.id.et_vehicle_maintenance_allowances);
        et_miscellaneous_allowances = myview.findViewById(R.id.et_miscellaneous_allowances);

        // Only the two reading fields drive the kilometre difference; the seven money fields drive
        // the total, and the readings take no part in it.
        calTexhChangeListeners(et_starting_kilometer);
        calTexhChangeListeners(et_closing_kilometer);
        addTexhChangeListeners(et_travaling_amount);
        addTexhChangeListeners(et_other_expenses);
        addTexhChangeListeners(et_lodging_expenses);
        addTexhChangeListeners(et_da_allowances);
        addTexhChangeListeners(et_petrol_allowances);
        addTexhChangeListeners(et_vehicle_maintenance_allowances);
        addTexhChangeListeners(et_miscellaneous_allowances);

        // Both formats come from the same instant, so the displayed date and the sent "yyyy-MM-dd"
        // date agree; for example the display "05-03-2024 Tuesday" sends "2024-03-05".
        Calendar cal = Calendar.getInstance();
        String DateToStr = new SimpleDateFormat("dd-MM-yyyy EEEE").format(cal.getTime());
        tv_expenses_date.setText(DateToStr);
        strExpenseDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

        bt_submit = myview.findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);

        tv_expenses_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myCalendar = Calendar.getInstance();
                // The picker always opens on today rather than on the date chosen before, and
                // hands the result to the date field below.
                DatePickerDialog dpd = new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                // Dates up to two days back may be chosen
                Calendar minDate = Calendar.getInstance();
                minDate.add(Calendar.DAY_OF_YEAR, -2);
                dpd.getDatePicker().setMinDate(minDate.getTimeInMillis());
                dpd.show();
            }
        });

        spinner_traveling_mode.setAdapter(arrayAdapterTravalingMode);
        spinner_traveling_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compares the label text, so this string must match the adapter entry and the
                // checks in onClick exactly.
                if(spinner_traveling_mode.getSelectedItem().equals("Public Transport")){
                    // These setText calls fire the kilometre watchers, which write 0 - 0 = "0"
                    // into the total kilometre field before the user types over it.
                    et_starting_kilometer.setText("0");
                    et_closing_kilometer.setText("0");
                    tbOpeningKM.setVisibility(View.GONE);
                    tbClosingKM.setVisibility(View.GONE);
                    viewOpeningKM.setVisibility(View.GONE);
                    viewClosingKM.setVisibility(View.GONE);
                    // TYPE_CLASS_NUMBER lets the user type the total kilometres directly;
                    // TYPE_NULL in the other branch opens no soft keyboard, leaving the value to
                    // calculate_total_kilometer.
                    et_total_kilometer.setInputType(InputType.TYPE_CLASS_NUMBER);
                }else {
                    // Leaving public transport shows the rows again but leaves the readings at "0"
                    // until they are retyped.
                    tbOpeningKM.setVisibility(View.VISIBLE);
                    tbClosingKM.setVisibility(View.VISIBLE);
                    viewOpeningKM.setVisibility(View.VISIBLE);
                    viewClosingKM.setVisibility(View.VISIBLE);
                    et_total_kilometer.setInputType(InputType.TYPE_NULL);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Not focusable, so a tap goes straight to the click listener that opens the picker.
        tv_expenses_date.setFocusable(false);

    }
    /**
     * Shows a non-cancelable progress dialog, then queues a form-encoded POST whose reply goes to
     * ParseJSON, or whose error is shown as a toast.
     */
    public void add_details_expenses_master() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        // The full URL is Class_Global.Base_Url followed by "add_expense_details".
        StringRequest request = new StringRequest(Request.Method.POST, Class_Global.Base_Url+"add_expense_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // After detach there is no context for toasts or intents, so the reply is dropped.
                if (getActivity() == null) {
                    return;
                }
                // Once the page is known to be attached, the dialog is dismissed on both paths
                // before anything else, because it was made non-cancelable.
                dialog.dismiss();
                ParseJSON(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) {
                    return;
                }
                dialog.dismiss();
                // Shows the Volley error's toString text to the user as it is.
                Toast.makeText(getActivity(), volleyError.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // onClick copies every field before it calls add_details_expenses_master, so each
                // value below holds the text from that click.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("expenses_date", strExpenseDate);
                params.put("starting_kilometer", starting_kilometer);
                params.put("visited_place", visited_place);
                params.put("closing_kilometer", closing_kilometer);
                params.put("total_kilometer", total_kilometer);
                // Key spellings such as "travaling_amount", "lodge_expense" and
                // "vehical_maintance_expenses" are the names the server reads, so they must stay
                // as written.
                params.put("travaling_amount", travaling_amount);
                params.put("travaling_mode", str_traveling_mode);
                params.put("da_expense", da_expenses);
                params.put("lodge_expense", lodging_expenses);
                params.put("vehical_maintance_expenses", vehical_maintance_expenses);
                params.put("petrol_expenses", petrol_expenses);
                params.put("miscellaneous_expenses", miscellaneous_expenses);
                params.put("other_expenses", other_expenses);
                params.put("total_amount", total_amount);
                return params;
            }
        };
        // Times out after 25000 ms, with no retry: a retried POST could store the expense twice.
        request.setRetryPolicy(new DefaultRetryPolicy(25000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every submit goes through the app's one queue.
        RequestQueue requestQueue = App.getRequestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * Any status other than "success", a reply that is not JSON, or a missing "status" key all end
     * in the same error toast.
     */
    private void ParseJSON(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            status = jsonObject.getString("status");
            if (status.equals("success")) {
                // On success it opens the home screen and finishes the host activity, so the form
                // is not left on the back stack.
                Intent intent = new Intent(getActivity(), Act_Home.class);
                startActivity(intent);
                getActivity().finish();

                Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e){
            Toast.makeText(getActivity(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_submit:
                // Filling "0" fires the total watcher, so tv_total_amount is recomputed before it
                // is read below.
                if(et_other_expenses.getText().toString().equals("")){
                    et_other_expenses.setText("0");
                }

                // "##.##" keeps at most two decimals and drops trailing zeros: 12.50 becomes
                // "12.5", 7.0 becomes "7" and 150.456 becomes "150.46".
                DecimalFormat decimalFormat = new DecimalFormat("##.##");
                expenses_date = tv_expenses_date_text.getText().toString().trim();
                starting_kilometer = et_starting_kilometer.getText().toString().trim();
                visited_place = et_visited_place.getText().toString().trim();
                closing_kilometer = et_closing_kilometer.getText().toString().trim();
                total_kilometer = et_total_kilometer.getText().toString().trim();
                travaling_amount = et_travaling_amount.getText().toString().trim();
                str_traveling_mode = spinner_traveling_mode.getSelectedItem().toString();
                da_expenses = et_da_allowances.getText().toString().trim();
                lodging_expenses = et_lodging_expenses.getText().toString().trim();
                petrol_expenses = et_petrol_allowances.getText().toString().trim();
                vehical_maintance_expenses = et_vehicle_maintenance_allowances.getText().toString().trim();
                miscellaneous_expenses = et_miscellaneous_allowances.getText().toString().trim();
                other_expenses = et_other_expenses.getText().toString().trim();
                // The total is the rounded integer text written by calculate_total, not a fresh
                // sum.
                total_amount = tv_total_amount.getText().toString().trim();

                // If the starting reading parses but the closing one throws, only startValue is
                // updated for the check below.
                try{
                    startValue =Double.parseDouble(starting_kilometer);
                    endValue = Double.parseDouble(closing_kilometer);

                }catch (Exception e){
                    e.printStackTrace();
                }

                // Checks run in order, and only the first failure shows a toast; the kilometre
                // checks are skipped for public transport.
                if(expenses_date.equals("") || expenses_date.length() == 0){
                    Toast.makeText(getActivity(), "Please Enter Expenses Date..!", Toast.LENGTH_SHORT).show();
                    et_expenses_date.requestFocus();
                } else if((starting_kilometer.equals("0") || starting_kilometer.length() == 0) && !(str_traveling_mode.equals("Public Transport"))){
                    Toast.makeText(getActivity(), "Please Enter Starting Kilometer..!", Toast.LENGTH_SHORT).show();
                    et_starting_kilometer.requestFocus();
                } else if((closing_kilometer.equals("0") || closing_kilometer.length() == 0) && !(str_traveling_mode.equals("Public Transport"))){
                    Toast.makeText(getActivity(), "Please Enter Closing Kilometer..!", Toast.LENGTH_SHORT).show();
                    et_closing_kilometer.requestFocus();
                } else if(endValue < startValue){
                    Toast.makeText(getActivity(), "closing KM cannot be less than starting km", Toast.LENGTH_SHORT).show();
                }
                else if (visited_place.equals("0") || visited_place.equals("")){
                    Toast.makeText(getActivity(), "Please Enter Place visited!", Toast.LENGTH_SHORT).show();
                    et_visited_place.requestFocus();
                } else if (total_amount.equals("0")){
                    Toast.makeText(getActivity(), "Traveling Amount should be greter than 0  ....!", Toast.LENGTH_SHORT).show();
                    et_travaling_amount.requestFocus();
                } else {
                    // An empty travelling amount throws NumberFormatException here. The catch
                    // below asks for it, and no request is sent. Other expenses cannot be empty
                    // at this point because of the "0" fill above.
                    try{
                        // Reuses the fields that calculate_total also writes; here they hold the
                        // values parsed for sending.
                        travaling_amount1 = Double.parseDouble(travaling_amount);
                        other_expenses1 = Double.parseDouble(other_expenses);

                        // Only these two amounts are reformatted before sending; the other money
                        // fields go as typed.
                        travaling_amount = decimalFormat.format(travaling_amount1);
                        other_expenses = decimalFormat.format(other_expenses1);

                        // Connectivity is checked only at this point, just before the request is
                        // queued.
                        if (cd.isConnectingToInternet()) {
                            add_details_expenses_master();
                        } else {
                            Toast.makeText(getActivity(), "No Internet Connectivity..!", Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Please Enter Valid Traveling Amount..!", Toast.LENGTH_SHORT).show();
                        et_travaling_amount.requestFocus();
                    }
                }
                break;
        }
    }
    /**
     * Shared by onClick and calculate_total, so each overwrites what the other last parsed.
     */
    Double travaling_amount1;
    Double other_expenses1;
    /**
     * Used as one scratch value for five fields in turn inside calculate_total.
     */
    Double outstation_allowance1;
    Double miscellaneous_expenses1;
    /**
     * Adds up seven money fields, with empty fields counting as 0, and shows the sum rounded to a
     * whole number; for example 100.4 + 50.3 = 150.7 is shown as "151".
     */
    public void calculate_total() {
        String et_travaling_amount1 = et_travaling_amount.getText().toString();
        String et_other_expenses1 = et_other_expenses.getText().toString();
        String et_da_allowances1 = et_da_allowances.getText().toString();
        String et_petrol_allowances1 = et_petrol_allowances.getText().toString();
        String et_lodging_expenses1 = et_lodging_expenses.getText().toString();
        String et_miscellaneous_allowances1 = et_miscellaneous_allowances.getText().toString();
        String et_vehicle_maintenance_allowances1 = et_vehicle_maintenance_allowances.getText().toString();


        double total = 0.0;
        try {
            if (!et_travaling_amount1.equals("") && et_travaling_amount1.length() != 0)
                travaling_amount1 = Double.parseDouble(et_travaling_amount1);
            else
                travaling_amount1 = +0.0;
            // When parsing throws, this addition is skipped, so a field with bad text adds nothing
            // to the total.
            total = total + travaling_amount1;
        } catch (NumberFormatException nfe) {
            // Runs on every keystroke in any watched field while bad text remains, once for each
            // bad field; "12a" in two fields gives two toasts each time.
            Toast.makeText(getActivity(), "please enter number \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }

        try {
            if (!et_other_expenses1.equals("") && et_other_expenses1.length() != 0)
                other_expenses1 = Double.parseDouble(et_other_expenses1);
            else
                other_expenses1 = 0.0;

            total = total + other_expenses1;
        } catch (Exception nfe) {
            Toast.makeText(getActivity(), "please enter number \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }

        try {
            if (!et_da_allowances1.equals("") && et_da_allowances1.length() != 0)
                outstation_allowance1 = Double.parseDouble(et_da_allowances1);
            else
                outstation_allowance1 = 0.0;

            total = total + outstation_allowance1;
        } catch (Exception nfe) {
            Toast.makeText(getActivity(), "please enter number \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }

        try {
            if (!et_petrol_allowances1.equals("") && et_petrol_allowances1.length() != 0)
                outstation_allowance1 = Double.parseDouble(et_petrol_allowances1);
            else
                outstation_allowance1 = 0.0;

            total = total + outstation_allowance1;
        } catch (Exception nfe) {
            Toast.makeText(getActivity(), "please enter number \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }

        try {
            if (!et_lodging_expenses1.equals("") && et_lodging_expenses1.length() != 0)
                outstation_allowance1 = Double.parseDouble(et_lodging_expenses1);
            else
                outstation_allowance1 = 0.0;

            total = total + outstation_allowance1;
        } catch (Exception nfe) {
            Toast.makeText(getActivity(), "please enter number \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }

        try {
            if (!et_miscellaneous_allowances1.equals("") && et_miscellaneous_allowances1.length() != 0)
                outstation_allowance1 = Double.parseDouble(et_miscellaneous_allowances1);
            else
                outstation_allowance1 = 0.0;

            total = total + outstation_allowance1;
        } catch (Exception nfe) {
            Toast.makeText(getActivity(), "please enter number \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }

        try {
            if (!et_vehicle_maintenance_allowances1.equals("") && et_vehicle_maintenance_allowances1.length() != 0)
                outstation_allowance1 = Double.parseDouble(et_vehicle_maintenance_allowances1);
            else
                outstation_allowance1 = 0.0;

            total = total + outstation_allowance1;
        } catch (Exception nfe) {
            Toast.makeText(getActivity(), "please enter number \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }

        try {
            // Math.round rounds halves up, so 150.5 shows as "151" and 150.49 as "150".
            int total1 = (int) Math.round(total);
            tv_total_amount.setText(String.valueOf(total1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Recalculates the whole total on every change, including changes made by setText in code,
     * such as the "0" filled in on submit.
     */
    public void addTexhChangeListeners(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                calculate_total();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    /**
     * Same watcher pattern, but it recomputes the kilometre difference instead of the money total.
     */
    public void calTexhChangeListeners(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                calculate_total_kilometer();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    /**
     * Writes closing minus starting when both fields are non-empty and "0" otherwise; a negative
     * result is shown as it is, so 100 - 120 gives "-20".
     */
    public void calculate_total_kilometer() {
        // These locals shadow the fields of the same names, so the request values are left
        // untouched here.
        String starting_kilometer = et_starting_kilometer.getText().toString();
        String closing_kilometer = et_closing_kilometer.getText().toString();
        double total = 0.0;
        try {
            if(!starting_kilometer.equals("") && !closing_kilometer.equals("")){
                double startKM = Double.parseDouble(starting_kilometer);
                double closeKM = Double.parseDouble(closing_kilometer);
                // Example: readings 120.6 and 150.2 give 29.6, which is shown as "30".
                total = closeKM-startKM;
            }
        } catch (Exception nfe) {
            Toast.makeText(getActivity(), "please enter number \nPlease try again..!", Toast.LENGTH_SHORT).show();
        }
        try {
            int total1 = (int) Math.round(total);
            // No watcher is attached to this field, so writing it does not retrigger a
            // calculation.
            et_total_kilometer.setText(String.valueOf(total1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Paired with getOnPouseBackground in onPause; each hook runs before the superclass
        // method.
        Class_Global.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        Class_Global.getOnPouseBackground();
        super.onPause();
    }

    /**
     * Writes the picked date in both formats: the long form for display and "yyyy-MM-dd" for the
     * request.
     */
    private DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener()  {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // myCalendar keeps the time of day from when the picker was opened, but only the date
            // parts reach either format.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String myFormat = "dd-MM-yyyy EEEE";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            tv_expenses_date.setText(sdf.format(myCalendar.getTime()));
            myFormat = "yyyy-MM-dd";
            // This is the value sent as "expenses_date", replacing the default of today set in
            // init.
            strExpenseDate = new SimpleDateFormat(myFormat).format(myCalendar.getTime());
        }

    };
}
