/*
 * Shows product categories in a two-column grid, loaded once from the server and after that
 * rebuilt from a copy of the server's JSON text kept in shared preferences. init picks either the
 * network fetch in getCategoryProduct or the cached string. Both paths end in
 * ParseJSON_category_product, which fills the fragment-wide category list that the inner adapter
 * reads. When the parsed list holds exactly one category, the grid is skipped and that category's
 * products open directly in Fragment_Product. Tapping a grid cell opens the same fragment for the
 * tapped category. Resume and pause are passed on to Class_Global.
 */
package com.renvimex.making.Fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.renvimex.Class_Global;
import com.renvimex.R;
import com.renvimex.model.ProductCategory;
import com.renvimex.model.ProductDetails;
import com.renvimex.utils.App;
import com.renvimex.utils.Class_ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Category_Product extends Fragment {

    // UI Component
    View rootview;
    RecyclerView rv_category;
    CategoryAdapter categoryArrayAdapter;

    Class_ConnectionDetector cd;
    ProgressDialog dialog;
    String products;
    /**
     * Filled only by ParseJSON_category_product and given as the same object to the adapter, so
     * the grid shows whatever the last parse left in it. The response handler also checks its size
     * to decide whether to cache.
     */
    ArrayList<ProductCategory> MyArrList_category_details;
    /**
     * Copied from the "isGetProduct" preference in init; true means the categories come from the
     * server, false means from the cached "products" string.
     */
    boolean isGetProduct;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_category_crop, container, false);
        // init must run after inflation because it looks up rv_category inside rootview.
        init();
        return rootview;

    }

    public void init() {
        // The same preferences file the response handler later writes the cached text and the flag
        // into.
        SharedPreferences sharePref = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
        isGetProduct = sharePref.getBoolean("isGetProduct", true);

        // Makes the host activity's app bar, logo and menu visible; ll_logo and ll_menu are looked
        // up in the activity, not in this fragment's layout.
        Class_Global.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout ll_logo = getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);
        //Create Global Array List
        MyArrList_category_details = new ArrayList<>();
        rv_category = rootview.findViewById(R.id.rv_category);
        //Check connection
        cd = new Class_ConnectionDetector(getActivity());

        // The flag defaults to true, so only a first run fetches from the server. Once a response
        // with categories arrives, the response is cached and the flag is cleared, and this code
        // never sets it back to true.
        if (isGetProduct) {
            // Without a connection nothing is loaded and the grid stays empty until init runs
            // again.
            if (cd.isConnectingToInternet()) {
                getCategoryProduct();
            } else {
                Toast.makeText(getActivity(), "No Internet connection !!!!!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Defaults to an empty string, which fails to parse as a JSON array, leaves the list
            // empty and ends in the "No Match Record Found" toast.
            products = sharePref.getString("products", "");
            ParseJSON_category_product(products);
        }

    }

    /**
     * POSTs to the category endpoint behind a modal, non-cancelable progress dialog that stays up
     * until either listener runs.
     */
    private void getCategoryProduct() {
        //Get URL
        String url = Class_Global.Base_Url + "get_category_product_details";
        //Show Dialog
        final ProgressDialog dialog;
        // A final local dialog, so both anonymous listeners dismiss the exact instance shown here.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Left (or rotated) while the request was open: no activity to show it in.
                        if (getActivity() == null) {
                            return;
                        }
                        // The raw response is stored and the flag cleared only when it gave
                        // categories, so later opens reuse this same text; anything else is asked
                        // for again next time.
                        dialog.dismiss();
                        // Parsing must come before the size check, because that check reads the
                        // list this call refills.
                        ParseJSON_category_product(response);
                        if (MyArrList_category_details.size() > 0) {
                            SharedPreferences preferences = getActivity().getSharedPreferences("RenviMex", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("products", response);
                            editor.putBoolean("isGetProduct", false);
                            // commit writes synchronously and returns a success flag, which is not
                            // checked here.
                            editor.commit();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        dialog.dismiss();
                        // Shows the raw VolleyError text, for example after the request runs out
                        // of time.
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // No form fields are sent with the POST.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Each attempt may take up to 25000 ms; the retry count and backoff multiplier are
        // Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Add request to queue
        App.getRequestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Turns a JSON array of category objects, each holding a "product" array, into
     * MyArrList_category_details and then picks how to show it. Malformed text or any missing key
     * throws, and the exception is caught and logged. If the throw happens mid-loop, the list
     * keeps the categories added before the failure. If the text is not an array at all, the list
     * keeps its earlier contents.
     */
    private void ParseJSON_category_product(String products) {
        try {

            JSONArray jsonArray = new JSONArray(products);

            // An empty array does not clear the list, so earlier entries stay.
            if (jsonArray.length() > 0) {
                MyArrList_category_details.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONArray jsonArrayProduct = jsonObject.getJSONArray("product");
                    ArrayList<ProductDetails> MyArrListProductDet = new ArrayList<ProductDetails>();
                    for (int j = 0; j < jsonArrayProduct.length(); j++) {
                        // Every product field is read with getString, so one missing key in any
                        // product stops the whole parse at that category.
                        MyArrListProductDet.add(new ProductDetails(jsonArrayProduct.getJSONObject(j).getString("fld_product_id"),
                                jsonArrayProduct.getJSONObject(j).getString("fld_product_name"),
                                jsonArrayProduct.getJSONObject(j).getString("fld_product_path"),
                                jsonArrayProduct.getJSONObject(j).getString("fld_disease_path"),
                                jsonArrayProduct.getJSONObject(j).getString("fld_product_contents"),
                                jsonArrayProduct.getJSONObject(j).getString("fld_product_dosage"),
                                jsonArrayProduct.getJSONObject(j).getString("fld_product_short_details"),
                                jsonArrayProduct.getJSONObject(j).getString("fld_product_content_hindi"),
                                jsonArrayProduct.getJSONObject(j).getString("fld_product_content_marathi")));
                    }
                    // A category is added only after all of its products have parsed, so no
                    // category ends up holding a partial product list.
                    MyArrList_category_details.add(new ProductCategory(
                            jsonObject.getString("fld_category_id"),
                            jsonObject.getString("fld_category_name"),
                            jsonObject.getString("fld_category_path"),
                            MyArrListProductDet));

                }


            }


        } catch (Exception e) {

            e.printStackTrace();


        }

        //Check Array List Size
        if (MyArrList_category_details.size() > 0) {

            // Example: a response with one category holding 3 products skips the grid and opens
            // those 3 products directly in Fragment_Product.
            if (MyArrList_category_details.size() == 1) {


                String category_id = MyArrList_category_details.get(0).getFld_category_id();
                String category_name = MyArrList_category_details.get(0).getFld_category_name();
                ArrayList<ProductDetails> myArrayList = MyArrList_category_details.get(0).getProduct();
                Bundle bundle = new Bundle();
                bundle.putString("crop_id", category_id);
                bundle.putString("crop_name", category_name);
                Fragment_Product fragment_product = new Fragment_Product();
                fragment_product.setProductDetailsArrayList(myArrayList);
                fragment_product.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                // Pops every back-stack entry before adding the product fragment, so Back from it
                // does not return to earlier back-stack screens. add, not replace, leaves any
                // fragment already in content_frame underneath.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.content_frame, fragment_product);
                fragmentTransaction.addToBackStack("Products");
                fragmentTransaction.commit();

            } else {

                // The adapter gets the fragment's own list object, not a copy.
                rv_category.setHasFixedSize(true);
                GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
                categoryArrayAdapter = new CategoryAdapter(getActivity(), MyArrList_category_details);
                rv_category.setLayoutManager(mLayoutManager);
                rv_category.setItemAnimator(new DefaultItemAnimator());
                rv_category.setAdapter(categoryArrayAdapter);

            }

        } else {
            //Set Error Message
            Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds each ProductCategory to a grid cell showing its name and image. A tap on the cell
     * opens that category's products.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

        Context mContext;
        ArrayList<ProductCategory> MyArrList_category_details;

        public CategoryAdapter(Context mContext, ArrayList<ProductCategory> MyArrList_category_details) {
            this.MyArrList_category_details = MyArrList_category_details;
            this.mContext = mContext;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_category, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            final String fld_product_category = MyArrList_category_details.get(position).getFld_category_name();
            final String fld_crop_id = MyArrList_category_details.get(position).getFld_category_id();
            String fld_crop_path = MyArrList_category_details.get(position).getFld_category_path();
            final ArrayList<ProductDetails> productDetailsArrayList = MyArrList_category_details.get(position).getProduct();


            // Only spaces are encoded, so a file name can be placed in the URL; for example "Leaf
            // Crop.png" becomes "Leaf%20Crop.png". Other characters are left as they are.
            String encoded_crop_path = fld_crop_path.replaceAll(" ", "%20");
            // A blank path skips the network load and shows the noimage placeholder right away.
            if(fld_crop_path.trim().length()>0){
                String path = Class_Global.IMAGE_URL + "category/" + encoded_crop_path;
                try {
                    // The spinner stays visible until Picasso's callback runs. Both outcomes hide
                    // it, and a failed load falls back to the placeholder.
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.iv_product.setVisibility(View.VISIBLE);
                    Picasso.get().load(path).into(holder.iv_product, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.progressView.setVisibility(View.GONE);
                            holder.iv_product.setImageResource(R.mipmap.noimage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                holder.iv_product.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.iv_product.setImageResource(R.mipmap.noimage);
            }

            //Set Text
            holder.tv_category_name.setText(fld_product_category);

            // Unlike the single-category path, this keeps the back stack, so Back returns to this
            // grid.
            holder.llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putString("crop_id", fld_crop_id);
                    bundle.putString("crop_name", fld_product_category);
                    Fragment_Product fragment_product = new Fragment_Product();
                    // The product list is passed through a setter, while the id and name go into
                    // the arguments Bundle under the "crop_" keys.
                    fragment_product.setProductDetailsArrayList(productDetailsArrayList);
                    fragment_product.setArguments(bundle);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.content_frame, fragment_product);
                    fragmentTransaction.addToBackStack("Products");
                    fragmentTransaction.commit();

                }
            });


        }

        @Override
        public int getItemCount() {
            // Returns 0 when the adapter was built with a null list.
            return (null != MyArrList_category_details) ? MyArrList_category_details.size() : 0;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv_category_name;
            ImageView iv_product;
            LinearLayout llCategory;
            ProgressBar progressView;

            public MyViewHolder(View view) {
                super(view);

                tv_category_name = view.findViewById(R.id.tv_category_name);
                iv_product = view.findViewById(R.id.iv_product);
                llCategory = view.findViewById(R.id.llCategory);
                progressView = view.findViewById(R.id.progressView);

            }

        }

    }

    //Handle Resume
    @Override
    public void onResume() {
        // Gives Class_Global the host activity before the platform's own resume handling.
        Class_Global.getOnResumeBackground(getActivity());
        super.onResume();
    }

    //Handle Pause
    @Override
    public void onPause() {
        Class_Global.getOnPouseBackground();
        super.onPause();
    }
}
