/*
 * Loads the user's outlets from the get_dealer_details endpoint into outletList and shows them in
 * a RecyclerView, with a "no records" text when the list is empty. The request runs only when the
 * connection check passes, under a progress dialog that cannot be cancelled. Every navigation goes
 * through open, which replaces the content frame and adds the step to the back stack, so Back
 * returns here and onCreateView loads the list again.
 */
package com.renvimex.making.Fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renvimex.Class_Global;
import com.renvimex.R;
import com.renvimex.utils.App;
import com.renvimex.utils.Class_ConnectionDetector;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The user's outlets from get_dealer_details. "ADD OUTLET" opens Fragment_Outlet_Details empty;
 * an outlet's EDIT opens it in edit mode with the outlet's fld_* values, and its REMARKS open
 * Fragment_Add_Remark for the outlet.
 */
public class Fragment_Pin_Location extends Fragment {
    View rootView;
    RecyclerView rv_outlets;
    TextView tvNoRecords;
    String user_id;
    /**
     * Shared by the request callback, which fills it, and by OutletAdapter, which reads it; each
     * response replaces its contents.
     */
    ArrayList<JSONObject> outletList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_pin_location, container, false);
        Class_Global.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout ll_logo = getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);

        // "" when no user_id has been saved, and then that empty value is what the request posts.
        user_id = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE).getString("user_id", "");
        tvNoRecords = rootView.findViewById(R.id.tvNoRecords);
        rv_outlets = rootView.findViewById(R.id.rv_outlets);
        rv_outlets.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_outlets.setAdapter(new OutletAdapter());

        Button btn_add_outlet = rootView.findViewById(R.id.btn_add_outlet);
        btn_add_outlet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null bundle gives Fragment_Outlet_Details no arguments, which is how it opens
                // empty instead of in edit mode.
                open(new Fragment_Outlet_Details(), null);
            }
        });

        if (new Class_ConnectionDetector(getActivity()).isConnectingToInternet()) {
            get_dealer_details();
        } else {
            // With no connection nothing is requested, so the list stays empty.
            Toast.makeText(getActivity(), "No Internet Connection..!", Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    private void open(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        // Without the back-stack entry, Back would leave the activity instead of returning to this
        // list.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void get_dealer_details() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Wait while loading..!!");
        pd.setCancelable(false);
        // Not cancellable, so the user waits until a response or error callback dismisses it.
        pd.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "get_dealer_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                // Clearing before parsing means a failed parse keeps only the outlets read before
                // the error, and an empty reply shows "no records".
                outletList.clear();
                try {
                    // The reply is expected as an object whose "dealers" array holds one JSON
                    // object per outlet.
                    JSONArray dealers = new JSONObject(response).getJSONArray("dealers");
                    for (int i = 0; i < dealers.length(); i++) {
                        outletList.add(dealers.getJSONObject(i));
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Internal Server Error \nPlease try again..!", Toast.LENGTH_SHORT).show();
                }
                // This runs after the catch too, so the empty text and list are refreshed on a bad
                // reply as well.
                tvNoRecords.setVisibility(outletList.isEmpty() ? View.VISIBLE : View.GONE);
                rv_outlets.getAdapter().notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment may be detached by the time the error arrives; then nothing is
                // shown.
                if (getActivity() == null) {
                    return;
                }
                pd.dismiss();
                Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as a form field of the POST body.
                params.put("user_id", user_id);
                return params;
            }
        };
        // 25000 ms is the first timeout; Volley's default retry count and backoff multiplier apply
        // to the retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getRequestQueue(getActivity()).add(stringRequest);
    }

    private class OutletAdapter extends RecyclerView.Adapter<OutletAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_outlet, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final JSONObject outlet = outletList.get(position);
            holder.tv_outlet_name.setText(outlet.optString("fld_outlet_name"));
            // Person and address share one view, on two lines.
            holder.tv_outlet_person.setText(outlet.optString("fld_outlet_person") + "\n" + outlet.optString("fld_outlet_address"));

            holder.btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every fld_* value of the outlet, as Fragment_Outlet_Details reads them.
                    Bundle bundle = new Bundle();
                    // Copies every field of the outlet, fld_* and any other, as strings, so
                    // Fragment_Outlet_Details gets the values exactly as the server sent them.
                    Iterator<String> keys = outlet.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        bundle.putString(key, outlet.optString(key));
                    }
                    // This flag puts Fragment_Outlet_Details in edit mode; the add button sends no
                    // bundle at all.
                    bundle.putString("is_update", "yes");
                    open(new Fragment_Outlet_Details(), bundle);
                }
            });

            holder.btn_remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("outlet_id", outlet.optString("fld_outlet_id"));
                    // optDouble also parses numeric strings: "18.52" gives 18.52, and a missing or
                    // non-numeric value gives 0.
                    bundle.putDouble("latitude", outlet.optDouble("fld_latitude", 0));
                    bundle.putDouble("longitude", outlet.optDouble("fld_longitude", 0));
                    open(new Fragment_Add_Remark(), bundle);
                }
            });
        }

        @Override
        public int getItemCount() {
            return outletList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_outlet_name, tv_outlet_person;
            Button btn_edit, btn_remark;

            MyViewHolder(View view) {
                super(view);
                tv_outlet_name = view.findViewById(R.id.tv_outlet_name);
                tv_outlet_person = view.findViewById(R.id.tv_outlet_person);
                btn_edit = view.findViewById(R.id.btn_edit);
                btn_remark = view.findViewById(R.id.btn_remark);
            }
        }
    }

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
