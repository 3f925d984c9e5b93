/*
 * Shows a static about page and makes the shared app bar, logo and menu visible, as the other
 * screens do. Its resume and pause hooks switch Class_Global's foreground flag on and off.
 */
package com.renvimex.making.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvimex.Class_Global;
import com.renvimex.R;

/**
 * The company's about page: plain text from the string resources.
 */
public class Fragment_About_US extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xml_about_us, container, false);
        // ll_appbar is static and set by the host screen; it must be set before this view is
        // built, or this line throws.
        Class_Global.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout ll_logo = getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onResume() {
        // Marks the app as in the foreground while this page is showing; onPause below clears the
        // flag.
        Class_Global.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        Class_Global.getOnPouseBackground();
        super.onPause();
    }
}
