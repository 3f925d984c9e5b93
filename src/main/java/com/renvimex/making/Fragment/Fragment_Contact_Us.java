/*
 * Contact screen. Tapping either phone-number view places a call, tapping the email view opens a
 * send chooser addressed to that view's text, and an embedded map shows one marker. Each listener
 * reads its view's text at the moment of the tap, so the number or address comes from whatever the
 * layout shows. The MapView is created in onCreateView, and the overrides below pass it the
 * resume, pause, destroy and low-memory events it needs.
 */
package com.renvimex.making.Fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renvimex.Class_Global;
import com.renvimex.R;

public class Fragment_Contact_Us extends Fragment implements OnMapReadyCallback {

    // UI Component
    View myview;
    TextView tv_mobile1,tv_mobile2,tv_link1;

    private GoogleMap mMap;

    MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.xml_contact_us, container, false);
        Class_Global.ll_appbar.setVisibility(View.VISIBLE);
        getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
        LinearLayout ll_logo = getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menu = getActivity().findViewById(R.id.ll_menu);

        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);

        tv_mobile1 = myview.findViewById(R.id.tv_mobile1);
        tv_mobile2 = myview.findViewById(R.id.tv_mobile2);
        tv_link1 = myview.findViewById(R.id.tv_link1);
        // Makes any links inside tv_link1's text respond to taps; setMailListner also gives the
        // same view a click listener.
        tv_link1.setMovementMethod(LinkMovementMethod.getInstance());

        mapView = myview.findViewById(R.id.mapView);
        // The MapView has to get onCreate with the saved state before getMapAsync, and onMapReady
        // then receives the map.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        setCallListner(tv_mobile1);
        setCallListner(tv_mobile2);

        setMailListner(tv_link1);

        return myview;
    }
    /**
     * Calls the number in the view's current text with ACTION_CALL. If CALL_PHONE is not granted
     * it only shows a toast, and no permission request is made here.
     */
    public void setCallListner(final TextView textView){

        try {
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    String mobile = textView.getText().toString();
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + mobile));
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), "Unable To Call.!", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        startActivity(callIntent);
                    }
                }

            });
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Unable To Call.!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds an ACTION_SEND plain-text intent with the view's text as the only recipient, a fixed
     * subject and a fixed body, and shows it in a chooser. If starting the chooser throws, a toast
     * reports that no email client is installed.
     */
    public void setMailListner(final TextView textView){
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                String email = textView.getText().toString();

                Intent mailto = new Intent(Intent.ACTION_SEND);
                mailto.setData(Uri.parse("mailTo:"));
                mailto.setType("text/plain");
                mailto.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
                mailto.putExtra(Intent.EXTRA_SUBJECT, "Enquiry");
                mailto.putExtra(Intent.EXTRA_TEXT, "Email Message goes here...");

                try {
                    startActivity(Intent.createChooser(mailto, "Send Mail..."));
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Add a marker at the office and move the camera
        LatLng loc = new LatLng(18.464427, 73.851933);
        mMap.addMarker(new MarkerOptions().position(loc).title("Example Company"))
                .showInfoWindow();
        mMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(13));

    }

    @Override
    public void onResume() {
        Class_Global.getOnResumeBackground(getActivity());
        // The map view has to get onResume for the map to be shown and updated.
        mapView.onResume();
        super.onResume();
    }

    //Handle Pause
    @Override
    public void onPause() {
        Class_Global.getOnPouseBackground();
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passed on after the fragment's own onDestroy so the map view can release its resources.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
