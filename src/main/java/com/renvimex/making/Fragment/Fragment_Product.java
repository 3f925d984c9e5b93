/*
 * Lists the products of one category from a list passed in through setProductDetailsArrayList,
 * with the category name taken from the "crop_name" argument. Each row loads its image with
 * Picasso from IMAGE_URL plus "products/" and shows a spinner until the load ends. A tap adds
 * Fragment_FullScreenProduct on top of this list, giving it the same list and the tapped position.
 */
package com.renvimex.making.Fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvimex.Class_Global;
import com.renvimex.R;
import com.renvimex.model.ProductDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One category's products, opened by Fragment_Category_Product with the arguments "crop_id" and
 * "crop_name". A tap on a product opens its page in Fragment_FullScreenProduct.
 */
public class Fragment_Product extends Fragment {
    View rootView;
    ArrayList<ProductDetails> productDetailsArrayList = new ArrayList<>();

    /**
     * Must be called before the view is built; the adapter reads this list when it binds rows and
     * does not copy it.
     */
    public void setProductDetailsArrayList(ArrayList<ProductDetails> productDetailsArrayList) {
        this.productDetailsArrayList = productDetailsArrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_product, container, false);
        Class_Global.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout ll_logo = getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);

        TextView tv_category_name = rootView.findViewById(R.id.tv_category_name);
        if (getArguments() != null) {
            // The title stays empty without arguments or without "crop_name".
            tv_category_name.setText(getArguments().getString("crop_name", ""));
        }
        RecyclerView rv_product = rootView.findViewById(R.id.rv_product);
        rv_product.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_product.setAdapter(new ProductAdapter());
        return rootView;
    }

    private class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            ProductDetails productDetails = productDetailsArrayList.get(position);
            holder.tv_category_name.setText(productDetails.getFld_product_name());
            String path = productDetails.getFld_product_path();
            // An empty or blank path skips the network load and shows the placeholder at once.
            if (path.trim().length() > 0) {
                holder.progressView.setVisibility(View.VISIBLE);
                // Spaces become %20 so the path is valid in a URL: "red chilli.png" loads
                // IMAGE_URL + "products/red%20chilli.png".
                Picasso.get().load(Class_Global.IMAGE_URL + "products/" + path.replaceAll(" ", "%20"))
                        .into(holder.iv_product, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The spinner hides whether the load succeeds or fails, so it
                                // never stays on a finished row.
                                holder.progressView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                holder.progressView.setVisibility(View.GONE);
                                holder.iv_product.setImageResource(R.mipmap.noimage);
                            }
                        });
            } else {
                // The spinner is hidden here as well because a recycled row may still show it from
                // an earlier item.
                holder.progressView.setVisibility(View.GONE);
                holder.iv_product.setImageResource(R.mipmap.noimage);
            }

            holder.llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The index into the shared list, so the full-screen page opens at the product
                    // that was tapped.
                    bundle.putInt("position", position);
                    Fragment_FullScreenProduct fragment = new Fragment_FullScreenProduct();
                    fragment.setMyArrList_product_details(productDetailsArrayList);
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // add, not replace, keeps this list under the full-screen page; the back-stack
                    // entry makes Back remove only that page.
                    transaction.add(R.id.content_frame, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against a null list being passed to the setter, which would otherwise throw
            // here.
            return productDetailsArrayList != null ? productDetailsArrayList.size() : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_category_name;
            ImageView iv_product;
            LinearLayout llCategory;
            ProgressBar progressView;

            MyViewHolder(View view) {
                super(view);
                tv_category_name = view.findViewById(R.id.tv_category_name);
                iv_product = view.findViewById(R.id.iv_product);
                llCategory = view.findViewById(R.id.llCategory);
                progressView = view.findViewById(R.id.progressView);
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
