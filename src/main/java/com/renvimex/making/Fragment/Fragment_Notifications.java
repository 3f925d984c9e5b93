/*
 * Shows a list of notifications fetched from the server for the user saved in shared preferences.
 * On view creation, init reads the user id and login flag and shows the "no records" text. When a
 * connection exists, it posts both values through getNotificationList. parseResponse fills
 * notificationsArrayList from the reply, and only a non-empty result swaps the text for the
 * RecyclerView. The inner adapter reads that same list by position, so the list is filled before
 * the adapter is attached and notified.
 */
package com.renvimex.making.Fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.renvimex.model.Notifications;
import com.renvimex.utils.App;
import com.renvimex.utils.Class_ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Notifications extends Fragment {

    View rootview;

    Class_ConnectionDetector cd;

    RecyclerView recyclerView;
    RecyclerViewAdapterGrid recyclerViewAdapterGrid;
    /**
     * Shared by parseResponse, which refills it, and the inner adapter, which reads it by
     * position; the reference is never replaced, so the adapter always sees the current contents.
     */
    ArrayList<Notifications> notificationsArrayList = new ArrayList<>();
    String userId;
    boolean isLogin;
    TextView tvNoRecords;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_notifications, container, false);
        init();
        return rootview;
    }

    public void init() {
        cd = new Class_ConnectionDetector(getActivity());
        SharedPreferences sp = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
        userId = sp.getString("user_id", "");
        // Any stored value other than "Yes" counts as logged out, including a missing one, which
        // defaults to the empty string; case is ignored.
        isLogin = sp.getString("is_login", "").equalsIgnoreCase("Yes") ? true : false;

        recyclerView = rootview.findViewById(R.id.recyclerView);
        tvNoRecords = rootview.findViewById(R.id.tvNoRecords);
        // Starts in the empty state. Only a reply with at least one notification flips it, so no
        // connection, an empty array or a parse error all leave the message showing.
        tvNoRecords.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if (cd.isConnectingToInternet()) {
            getNotificationList();
        } else {
            Toast.makeText(getActivity(), "No internet connection..!", Toast.LENGTH_SHORT).show();

        }
    }

    private void getNotificationList() {
        // Not cancelable, so the user waits for the reply; each listener dismisses it.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Loading Notification Details..");
        pd.setCancelable(false);
        pd.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "getNotificationList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                parseResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the fragment has been detached, getActivity() returns null, so the dialog
                // and toast are skipped.
                if (getActivity() == null) {
                    return;
                }
                pd.dismiss();

                Toast.makeText(getActivity(), "Internal server error..\nPlease try again..", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                // The boolean goes out as the text "true" or "false".
                params.put("isLogin", String.valueOf(isLogin));
                return params;
            }
        };
        // Each attempt may wait up to 25 seconds, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = App.getRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    private void parseResponse(String response) {
        try {
            // Cleared first, so a repeated call replaces the list instead of appending to it.
            notificationsArrayList.clear();
            // The reply must be a bare JSON array whose objects each hold all five string keys. A
            // missing key throws partway through, which keeps earlier entries in the list but
            // leaves the RecyclerView hidden, because the adapter is never attached.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Notifications notifications = new Notifications();
                notifications.setFld_notification_id(jsonObject.getString("fld_notification_id"));
                notifications.setFld_title(jsonObject.getString("fld_title"));
                notifications.setFld_message(jsonObject.getString("fld_message"));
                notifications.setNotificationDate(jsonObject.getString("notificationDate"));
                notifications.setNotificationTime(jsonObject.getString("notificationTime"));

                notificationsArrayList.add(notifications);
            }
            if (notificationsArrayList.size() > 0) {
                tvNoRecords.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // A fresh adapter, layout manager and animator are set on every successful parse;
                // the adapter reads notificationsArrayList directly instead of a copy.
                recyclerViewAdapterGrid = new RecyclerViewAdapterGrid(getActivity());
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(recyclerViewAdapterGrid);
                recyclerViewAdapterGrid.notifyDataSetChanged();

            } else {
                Toast.makeText(getActivity(), "No notifications found..!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Internal Server Error.!\nPlease Try Later.!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        // Class_Global is notified before the framework's own resume handling; onPause makes the
        // matching call before super.onPause().
        Class_Global.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        Class_Global.getOnPouseBackground();
        super.onPause();
    }


    /**
     * Caches the four text views of one notification row, so binding skips the lookups.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView tv_sr_no, tv_noti_date, tv_noti, tv_noti_title;
        View view;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tv_sr_no = itemView.findViewById(R.id.tv_sr_no);
            tv_noti_date = itemView.findViewById(R.id.tv_noti_date);
            tv_noti_title = itemView.findViewById(R.id.tv_noti_title);
            tv_noti = itemView.findViewById(R.id.tv_noti);

            this.view = itemView;
        }
    }

    public class RecyclerViewAdapterGrid extends RecyclerView.Adapter<RecyclerViewHolder> {

        private Context context;

        public RecyclerViewAdapterGrid(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            int size = 0;
            if (notificationsArrayList != null) {
                size = notificationsArrayList.size();
            }
            return size;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
            // The serial number is one-based: position 0 shows "1".
            holder.tv_sr_no.setText(String.valueOf(position + 1));
            // Date and time are joined with a single space into one label.
            holder.tv_noti_date.setText(notificationsArrayList.get(position).getNotificationDate() + " " + notificationsArrayList.get(position).getNotificationTime());
            holder.tv_noti_title.setText(notificationsArrayList.get(position).getFld_title());
            holder.tv_noti.setText(notificationsArrayList.get(position).getFld_message());
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notifications, parent, false);
            RecyclerViewHolder viewHolder = new RecyclerViewHolder(v);
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }
}
