/*
 * Shows a single image full screen, loading it with Picasso from the URL passed in the
 * "productImage" argument. A missing argument, a blank URL or a failed load leaves the noimage
 * placeholder visible instead.
 */
package com.renvimex.making.Fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.renvimex.Class_Global;
import com.renvimex.R;

public class Fragment_FullScreenViewActivity extends Fragment {

    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.xml_fullscreen_view, container, false);
        init();
        return rootView;
    }

    private void init(){
        ImageView fullScreenImageView = rootView.findViewById(R.id.imgDisplay);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        String imagePath = "";
        if (getArguments() != null){
            // The empty default keeps imagePath non-null, so the blank check below covers both a
            // missing key and an empty value.
            imagePath = getArguments().getString("productImage", "");
        }

        if(imagePath.trim().length()>0){
            try
            {
                fullScreenImageView.setVisibility(View.VISIBLE);
                // The load is asynchronous: onError swaps in the placeholder, while the catch only
                // logs exceptions thrown while the request is being started.
                Picasso.get().load(imagePath).into(fullScreenImageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        fullScreenImageView.setImageResource(R.mipmap.noimage);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        } else
        {
            fullScreenImageView.setVisibility(View.VISIBLE);

            fullScreenImageView.setImageResource(R.mipmap.noimage);
        }
    }


    @Override
    public void onResume() {
        // As in the product pager, Class_Global.getOnResumeBackground runs before the framework
        // resume and is paired with getOnPouseBackground in onPause.
        Class_Global.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        Class_Global.getOnPouseBackground();
        super.onPause();
    }
}
