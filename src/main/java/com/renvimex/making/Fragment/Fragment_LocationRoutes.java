/*
 * Shows the device locations recorded between two chosen dates, either as numbered markers joined
 * by a line on a Google map or as a table. init links the views, fills both date fields with today
 * and works out the epoch-millisecond bounds fromTime and toTime; selectDate changes one of those
 * bounds each time a date is picked. Search runs getLocationPoints, which queries the location
 * table between the bounds, newest first, and keeps the rows in locationMasters. It then redraws
 * the map through addPolyLine and refreshes the adapter, which reads that same list. The map and
 * report buttons only switch which of the two views is visible.
 */
package com.renvimex.making.Fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.renvimex.Class_Global;
import com.renvimex.R;
import com.renvimex.greendaodb.TblLocationMaster;
import com.renvimex.greendaodb.TblLocationMasterDao;
import com.renvimex.greendaodb.TblLocationMasterDao.Properties;
import com.renvimex.utils.App;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Fragment_LocationRoutes extends Fragment implements OnMapReadyCallback {
    /**
     * The inflated layout; init looks up every child view from it, so it must be set before init
     * runs.
     */
    View rootView;
    EditText etFromDate, etToDate;
    RecyclerView recyclerView;
    Button btnSearch, btnOnMap, btnReport;
    /**
     * Rows from the last search, newest first. The map drawing and the report rows both read this
     * list. It is null until the first search, and the adapter's getItemCount allows for that.
     */
    List<TblLocationMaster> locationMasters;
    /**
     * One calendar shared by both date pickers. Each pick overwrites its year, month and day, so
     * the next picker opens on the date last chosen in either field.
     */
    private Calendar myCalendar;
    TblLocationMasterDao tblLocationMasterDao;
    LocationReportAdapter locationReportAdapter;
    /**
     * Epoch-millisecond bounds for the query. fromTime is the start of the from-day and toTime is
     * 23:59:59.999 of the to-day, both in local time.
     */
    long fromTime, toTime;
    public MapView mapView;
    /**
     * Set only in onMapReady.
     */
    private GoogleMap mGoogleMap;
    HorizontalScrollView reportScroll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to container itself.
        rootView = inflater.inflate(R.layout.xml_location_routes, container, false);

        // init needs rootView already set, and the saved state for mapView.onCreate.
        init(savedInstanceState);

        return rootView;
    }

    private void init(Bundle savedInstanceState) {
        etFromDate = rootView.findViewById(R.id.etFromDate);
        etToDate = rootView.findViewById(R.id.etToDate);
        btnSearch = rootView.findViewById(R.id.btnSearch);
        mapView = rootView.findViewById(R.id.mapViewRoute);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        btnOnMap = rootView.findViewById(R.id.btnOnMap);
        btnReport = rootView.findViewById(R.id.btnReport);


        // MapView needs its own onCreate, with the saved state, before getMapAsync and before the
        // lifecycle calls passed on further down.
        mapView.onCreate(savedInstanceState);

        // mGoogleMap stays null until onMapReady runs. A search made before then draws nothing;
        // addPolyLine returns at once.
        mapView.getMapAsync(this);


        // TYPE_NULL keeps the soft keyboard from opening, so these fields are filled only through
        // the date picker opened on click.
        etFromDate.setInputType(InputType.TYPE_NULL);
        etToDate.setInputType(InputType.TYPE_NULL);

        // The application context is cast to App; the DAO comes from its shared session.
        tblLocationMasterDao = ((App) getActivity().getApplicationContext()).getDaoSession().getTblLocationMasterDao();


        etFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(etFromDate);
            }
        });

        etToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(etToDate);
            }
        });

        // Same day-month-year pattern that the code parses below, once a time of day is appended.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        myCalendar = Calendar.getInstance();

        // Both fields and both bounds start at today, so a search before any pick covers only the
        // current day.
        etFromDate.setText(sdf.format(myCalendar.getTime()));
        etToDate.setText(sdf.format(myCalendar.getTime()));
        String fromDate = sdf.format(myCalendar.getTime());
        String toDate = sdf.format(myCalendar.getTime());

        try {

            // For example "05-03-2021 12:00 AM" parses to 00:00:00.000 local time, the first
            // millisecond of the day.
            fromDate = fromDate.trim() + " 12:00 AM";

            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US);

            Date date = formatter.parse(fromDate);
            fromTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {

            // For example, "05-03-2021 11:59 PM" parses to 23:59:00; the rest of that minute is
            // added, so the range ends at 23:59:59.999.
            toDate = toDate.trim() + " 11:59 PM";

            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US);

            Date date = formatter.parse(toDate);
            toTime = date.getTime() + 59999;
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The map is shown first and the report is hidden.
        mapView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text of the fields is checked; the query itself uses fromTime and
                // toTime. If the from date is later than the to date, the query matches no row.
                if (etFromDate.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "Please select from date.!", Toast.LENGTH_SHORT).show();
                } else if (etToDate.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "Please select to date.!", Toast.LENGTH_SHORT).show();
                } else {
                    getLocationPoints();
                }
            }
        });

        btnOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These two buttons change only visibility. Both views keep the data from the last
                // search.
                mapView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });


        // The adapter is attached once and reads locationMasters directly, so after a search it
        // only needs notifyDataSetChanged.
        locationReportAdapter = new LocationReportAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(locationReportAdapter);
        locationReportAdapter.notifyDataSetChanged();

    }


    /**
     * Both bounds are inclusive (ge and le on the Date column, in epoch milliseconds). For
     * example, from 05-03 to 06-03 covers 00:00:00.000 on the 5th through 23:59:59.999 on the 6th.
     * The query returns a new list, and the adapter sees the new size only after the notify call
     * below.
     */
    private void getLocationPoints() {

        locationMasters = tblLocationMasterDao.queryBuilder()
                .where(Properties.Date.ge(fromTime))
                .where(Properties.Date.le(toTime))
                .orderDesc(Properties.Date)
                .list();

        // The map is drawn before the report is refreshed. addPolyLine returns early while the map
        // is not ready, and it catches its own exceptions, so the report still updates.
        addPolyLine();

        locationReportAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a date picker set to myCalendar. On a pick it writes the date into mEditText and
     * recomputes fromTime if that field is etFromDate, otherwise toTime, using the same
     * start-of-day and end-of-day rules as init. Cancelling the dialog changes nothing.
     */
    public void selectDate(final EditText mEditText) {

        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // The picker's month is 0-based, the same as Calendar.MONTH.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd-MM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                String currentValue = sdf.format(myCalendar.getTime());
                mEditText.setText(currentValue);
                // equals on views compares identity. Any field other than etFromDate is treated as
                // the to-date field.
                if (mEditText.equals(etFromDate)) {

                    try {

                        currentValue = currentValue.trim() + " 12:00 AM";

                        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US);

                        Date date = formatter.parse(currentValue);
                        fromTime = date.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else {

                    try {

                        currentValue = currentValue.trim() + " 11:59 PM";

                        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US);

                        Date date = formatter.parse(currentValue);
                        toTime = date.getTime() + 59999;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();

    }


    /**
     * Draws plain titled markers and no line, and only when there are at least two rows. A row
     * whose latitude or longitude is zero or below gets no marker; for example (-33.9, 18.4) is
     * skipped. The camera moves to the last row, the oldest, at zoom 13, but only if that row
     * passes the same check.
     */
    public void addRouteMarkers() {
        // Removes the markers and lines from any earlier drawing.
        mGoogleMap.clear();
        if (locationMasters.size() >= 2) {
            for (int i = 0; i < locationMasters.size(); i++) {

                TblLocationMaster tblLocationMaster = locationMasters.get(i);

                if (tblLocationMaster.getLatitude() > 0 && tblLocationMaster.getLongitude() > 0) {

                    LatLng currentPos = new LatLng(tblLocationMaster.getLatitude(), tblLocationMaster.getLongitude());
                    String markerName = "location " + i;

                    MarkerOptions marker = new MarkerOptions().position(currentPos).title(markerName);
                    mGoogleMap.addMarker(marker);

                    if (i == locationMasters.size() - 1) {
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(tblLocationMaster.getLatitude(), tblLocationMaster.getLongitude()), 13));
                    }
                }

            }
        }
    }

    /**
     * Clears the map, adds one numbered bitmap marker per row, then draws one red line through
     * every row in list order (newest to oldest). Unlike addRouteMarkers, no coordinates are
     * filtered here. With an empty list, no marker is added, the camera stays where it is, and an
     * empty line is added. Before the map is ready nothing is drawn.
     */
    private void addPolyLine() {
        if (mGoogleMap == null) {
            return;
        }
        try {
            // The dialog is shown and dismissed within this one call on the same thread.
            ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Please wait......");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();


            // The points are collected in list order, so the line links the markers in the same
            // sequence.
            ArrayList<LatLng> locationList = new ArrayList<>();

            PolylineOptions rectLine = new PolylineOptions();

            mGoogleMap.clear();

            for (int i = 0; i < locationMasters.size(); i++) {
                LatLng currentPos = new LatLng(locationMasters.get(i).getLatitude(), locationMasters.get(i).getLongitude());
                locationList.add(currentPos);

                // The label number is the list position, so "location 0" is the newest row in the
                // range.
                String markerName = "location " + i;

                //for customize marker with number
                TextView numTxt = new TextView(getActivity());
                numTxt.setTextSize(10);
                numTxt.setPaddingRelative(5, 5, 5, 5);
                numTxt.setText(markerName);
                numTxt.setTextColor(Color.BLACK);

                LinearLayout linearLayout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.addView(numTxt);

                // A new TextView, layout and IconGenerator are built for each row. IconGenerator
                // renders the view into the bitmap used as the marker icon.
                IconGenerator iconFactory = new IconGenerator(getActivity());
                iconFactory.setContentView(linearLayout);

                Bitmap bmp = iconFactory.makeIcon();

                MarkerOptions marker = new MarkerOptions().position(currentPos).icon(BitmapDescriptorFactory.fromBitmap(bmp));

                mGoogleMap.addMarker(marker);


                // The last index is the oldest row; the camera ends there at zoom 13.
                if (i == locationMasters.size() - 1) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationMasters.get(i).getLatitude(), locationMasters.get(i).getLongitude()), 13));
                }
            }

            rectLine.addAll(locationList);
            // Polyline width is in screen pixels.
            rectLine.width(5);
            rectLine.color(Color.RED);

            mGoogleMap.getUiSettings().setMapToolbarEnabled(true);
            mGoogleMap.addPolyline(rectLine);


            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // This only stores the map. Results from a search made earlier are not drawn here; they
        // appear after the next search.
        mGoogleMap = googleMap;
    }

    @Override
    public void onResume() {
        Class_Global.getOnResumeBackground(getActivity());
        // Exceptions from the superclass call or from the map call are printed and dropped.
        try {
            super.onResume();
            // MapView must receive the host's lifecycle calls; this one and the ones below pass
            // them on.
            mapView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        Class_Global.getOnPouseBackground();
        try {

            super.onPause();
            mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {

            // super.onDestroy runs first and mapView.onDestroy second, both in the same try.
            super.onDestroy();
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        try {

            super.onLowMemory();
            mapView.onLowMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds rows by position straight from locationMasters and keeps no copy of its own. It shows
     * whatever list getLocationPoints stored last, and zero rows before the first search.
     */
    private class LocationReportAdapter extends RecyclerView.Adapter<LocationReportViewHolder> {
        // One formatter for every row's recording time.
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.US);

        @Override
        public LocationReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View myView = inflater.inflate(R.layout.list_item_location_report, parent, false);

            return new LocationReportViewHolder(myView);
        }

        @Override
        public void onBindViewHolder(LocationReportViewHolder holder, int position) {
            TblLocationMaster tblLocationMaster = locationMasters.get(position);


            // Serial numbers are 1-based.
            holder.tvSrNo.setText(String.valueOf(position + 1));
            // The stored Date value is in epoch milliseconds and is shown in local time.
            holder.tvDate.setText(dateFormat.format(new Date(tblLocationMaster.getDate())));
            holder.tvLat.setText(String.valueOf(tblLocationMaster.getLatitude()));
            holder.tvLong.setText(String.valueOf(tblLocationMaster.getLongitude()));
            // The haversine value is divided by 1000.0, so 2500 shows as 2.5; the other two values
            // are shown as stored. A null value in any of the three shows "0".
            holder.tvHaversineDiff.setText(tblLocationMaster.getLocationDiffByHaversine() != null ? String.valueOf(tblLocationMaster.getLocationDiffByHaversine() / 1000.0) : "0");
            holder.tvInverseCosineDiff.setText(tblLocationMaster.getLocationDiffByInverse() != null ? String.valueOf(tblLocationMaster.getLocationDiffByInverse()) : "0");
            holder.tvDiffByAndroid.setText(tblLocationMaster.getLocationDiffByAndroid() != null ? String.valueOf(tblLocationMaster.getLocationDiffByAndroid()) : "0");


        }

        @Override
        public int getItemCount() {
            // Returns 0 while no search has run yet.
            return locationMasters != null ? locationMasters.size() : 0;
        }
    }

    /**
     * Looks up the seven text views once for each created row, so onBindViewHolder does no
     * lookups.
     */
    private class LocationReportViewHolder extends RecyclerView.ViewHolder {

        TextView tvSrNo, tvDate, tvLat, tvLong, tvDiffByAndroid, tvHaversineDiff, tvInverseCosineDiff;

        public LocationReportViewHolder(View view) {
            super(view);
            tvSrNo = view.findViewById(R.id.tvSrNo);
            tvDate = view.findViewById(R.id.tvDate);
            tvLat = view.findViewById(R.id.tvLat);
            tvLong = view.findViewById(R.id.tvLong);
            tvDiffByAndroid = view.findViewById(R.id.tvDiffByAndroid);
            tvHaversineDiff = view.findViewById(R.id.tvHaversineDiff);
            tvInverseCosineDiff = view.findViewById(R.id.tvInverseCosineDiff);
        }
    }

}
