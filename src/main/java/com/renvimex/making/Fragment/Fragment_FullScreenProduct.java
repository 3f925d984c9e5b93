/*
 * Shows a list of product records as swipeable full-screen pages, opening at the index passed in
 * the "position" argument. Each page is built by the inner pager adapter, which fills in the name,
 * the main product image, an HTML description chosen by three language tabs, and a horizontal
 * strip of disease images drawn by the recycler adapter and its holder. The list must be handed in
 * through setMyArrList_product_details before the view is created, because init gives it straight
 * to the pager adapter. The chosen language lives in one static field that every page and every
 * instance of this fragment shares. Tapping the main image or a disease image pushes
 * Fragment_FullScreenViewActivity with that image's URL onto the back stack.
 */
package com.renvimex.making.Fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.renvimex.Class_Global;
import com.renvimex.R;
import com.renvimex.model.ProductDetails;

import java.util.ArrayList;

public class Fragment_FullScreenProduct extends Fragment {
    private ViewPager viewPager;
    private Adapter_FullScreenProductAdapter adapter;
    View rootView;

    /**
     * Product records shown one per page. The same list object is kept, so the pager reads
     * whatever this list holds at the moment each page is built.
     */
    ArrayList<ProductDetails> MyArrList_products_details ;
    /**
     * Index of the page to show first; it stays 0 when there are no arguments or the key is
     * absent.
     */
    int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_full_screen_product_view, container, false);

        if (getArguments() != null) {
            position = getArguments().getInt("position", 0);
        }
        // Runs after inflation because init looks up the pager inside rootView.
        init();
        return rootView;
    }

    private void init()
    {
        viewPager = rootView.findViewById(R.id.pager);
        // The list must already be set here, since the pager asks getCount for its size as soon as
        // it has the adapter.
        adapter = new Adapter_FullScreenProductAdapter(getActivity(),MyArrList_products_details,position);
        viewPager.setAdapter(adapter);
        // Every new view of this fragment starts on the English tab, whatever tab an earlier page
        // or instance left selected.
        languageSelection = LanguageSelection.English;
        // displaying selected image first
        viewPager.setCurrentItem(position);


    }
    static enum LanguageSelection{English,Marathi,Hindi}
    /**
     * Static, so one selection is shared by all pages and all instances. A tab click updates it,
     * and pages the pager builds later open in that language, while pages already built keep the
     * tab they were showing.
     */
    public static LanguageSelection languageSelection = LanguageSelection.English;

    /**
     * Must be called before the fragment's view is created; the reference is stored as given, not
     * copied.
     */
    public void setMyArrList_product_details(ArrayList<ProductDetails> myArrList_products_details)
    {
        this.MyArrList_products_details = myArrList_products_details;
    }


    @Override
    public void onResume() {
        // Class_Global.getOnResumeBackground runs before the framework resume and is paired with
        // getOnPouseBackground in onPause.
        Class_Global.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        Class_Global.getOnPouseBackground();
        super.onPause();
    }



    /**
     * Builds one page per list entry. Each page and the click listeners attached to it capture the
     * page index passed to instantiateItem.
     */
    private class Adapter_FullScreenProductAdapter extends PagerAdapter
    {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Colours are resolved once, when the adapter is constructed, so the fragment must be
         * attached to its activity at that point. White marks the selected tab, and the other two
         * colours mark the unselected ones.
         */
        int whiteColor = ContextCompat.getColor(getActivity(), R.color.white);
        int tabTextColor = ContextCompat.getColor(getActivity(), R.color.tabTextColor);
        int tabColor = ContextCompat.getColor(getActivity(), R.color.tabColor);

        ArrayList<ProductDetails> myArrList_products_details;
        int position;
        // constructor
        public Adapter_FullScreenProductAdapter(Context context,ArrayList<ProductDetails> MyArrList_products_details,int position) {
            this.context = context;
            this.myArrList_products_details = MyArrList_products_details;
            this.position = position;
        }

        @Override
        public int getCount() {
            // The page count equals the list size, so an empty list yields no pages.
            return this.myArrList_products_details.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the inflated root view itself, so an identity comparison is
            // enough; the cast requires that root to be a RelativeLayout.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView productImage;
            TextView tvProductName,tvEnglish,tvMarathi,tvHindi;
            View viewEnglish,viewMarathi,viewHindi;
            RecyclerView recyclerViewBooks;
            LinearLayout llDiseases;
            WebView webViewProductDetails;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.xml_fullscreen_product_details, container,
                    false);

            productImage = viewLayout.findViewById(R.id.productImage);
            tvProductName = viewLayout.findViewById(R.id.tv_product_name);

            tvEnglish = viewLayout.findViewById(R.id.tvEnglish);
            tvMarathi = viewLayout.findViewById(R.id.tvMarathi);
            tvHindi = viewLayout.findViewById(R.id.tvHindi);

            viewEnglish = viewLayout.findViewById(R.id.viewEnglish);
            viewMarathi = viewLayout.findViewById(R.id.viewMarathi);
            viewHindi = viewLayout.findViewById(R.id.viewHindi);

            recyclerViewBooks = viewLayout.findViewById(R.id.recyclerViewBooks);
            llDiseases = viewLayout.findViewById(R.id.llDiseases);
            webViewProductDetails = viewLayout.findViewById(R.id.webViewProductDetails);

            // The initial tab follows the shared static selection. For example, after the user
            // taps Hindi on page 2, page 4 built later opens on Hindi with its Hindi HTML already
            // loaded.
            switch (languageSelection){
                case English:
                    tvEnglish.setTextColor(whiteColor);
                    tvMarathi.setTextColor(tabTextColor);
                    tvHindi.setTextColor(tabTextColor);

                    viewEnglish.setBackgroundColor(whiteColor);
                    viewMarathi.setBackgroundColor(tabColor);
                    viewHindi.setBackgroundColor(tabColor);

                    // With a null base URL the HTML is rendered as about:blank, so relative links
                    // and image paths inside the content have no server to resolve against.
                    webViewProductDetails.loadDataWithBaseURL(null, myArrList_products_details.get(position).getFld_product_contents(), "text/html; charset=utf-8", "UTF-8", null);

                    break;
                case Marathi:
                    tvEnglish.setTextColor(tabTextColor);
                    tvMarathi.setTextColor(whiteColor);
                    tvHindi.setTextColor(tabTextColor);

                    viewEnglish.setBackgroundColor(tabColor);
                    viewMarathi.setBackgroundColor(whiteColor);
                    viewHindi.setBackgroundColor(tabColor);

                    webViewProductDetails.loadDataWithBaseURL(null, myArrList_products_details.get(position).getFld_product_content_marathi(), "text/html; charset=utf-8", "UTF-8", null);
                    break;
                case Hindi:
                    tvEnglish.setTextColor(tabTextColor);
                    tvMarathi.setTextColor(tabTextColor);
                    tvHindi.setTextColor(whiteColor);

                    viewEnglish.setBackgroundColor(tabColor);
                    viewMarathi.setBackgroundColor(tabColor);
                    viewHindi.setBackgroundColor(whiteColor);

                    webViewProductDetails.loadDataWithBaseURL(null, myArrList_products_details.get(position).getFld_product_content_hindi(), "text/html; charset=utf-8", "UTF-8", null);
                    break;
            }

            // Each tab listener repaints all three tabs, reloads this page's HTML in that
            // language, and stores the choice in the shared static field for pages created
            // afterwards.
            tvEnglish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvEnglish.setTextColor(whiteColor);
                    tvMarathi.setTextColor(tabTextColor);
                    tvHindi.setTextColor(tabTextColor);

                    viewEnglish.setBackgroundColor(whiteColor);
                    viewMarathi.setBackgroundColor(tabColor);
                    viewHindi.setBackgroundColor(tabColor);

                    String descriptionEnglish = myArrList_products_details.get(position).getFld_product_contents();
                    webViewProductDetails.loadDataWithBaseURL(null, descriptionEnglish, "text/html; charset=utf-8", "UTF-8", null);
                    languageSelection = LanguageSelection.English;
                }
            });

            tvMarathi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvEnglish.setTextColor(tabTextColor);
                    tvMarathi.setTextColor(whiteColor);
                    tvHindi.setTextColor(tabTextColor);

                    viewEnglish.setBackgroundColor(tabColor);
                    viewMarathi.setBackgroundColor(whiteColor);
                    viewHindi.setBackgroundColor(tabColor);
                    String descriptionMarathi = myArrList_products_details.get(position).getFld_product_content_marathi();
                    webViewProductDetails.loadDataWithBaseURL(null, descriptionMarathi, "text/html; charset=utf-8", "UTF-8", null);
                    languageSelection = LanguageSelection.Marathi;
                }
            });

            tvHindi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvEnglish.setTextColor(tabTextColor);
                    tvMarathi.setTextColor(tabTextColor);
                    tvHindi.setTextColor(whiteColor);

                    viewEnglish.setBackgroundColor(tabColor);
                    viewMarathi.setBackgroundColor(tabColor);
                    viewHindi.setBackgroundColor(whiteColor);
                    String descriptionHindi = myArrList_products_details.get(position).getFld_product_content_hindi();
                    webViewProductDetails.loadDataWithBaseURL(null, descriptionHindi, "text/html; charset=utf-8", "UTF-8", null);
                    languageSelection = LanguageSelection.Hindi;

                }
            });

            /******** Full Screen Product Image *************/

            productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Spaces are encoded as %20 so the name can sit in a URL; for example, "neem
                    // oil.jpg" becomes "neem%20oil.jpg".
                    String productImageName = myArrList_products_details.get(position).getFld_product_path();
                    productImageName = productImageName.replaceAll(" ","%20");
                    if(productImageName.trim().length()>0)
                    {
                        String imagePath = Class_Global.IMAGE_URL + "products/" + productImageName;
                        Bundle bundle = new Bundle();
                        bundle.putString("productImage", imagePath);
                        Fragment_FullScreenViewActivity productImageFragment = new Fragment_FullScreenViewActivity();
                        productImageFragment.setArguments(bundle);
                        // Using add rather than replace keeps the pager alive under the image
                        // viewer, and addToBackStack lets Back pop straight back to this page.
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.add(R.id.content_frame, productImageFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            });

            // Picasso loads the image asynchronously and swaps in the noimage placeholder if the
            // load fails. A blank path shows the placeholder at once, without any request.
            String productImageName = myArrList_products_details.get(position).getFld_product_path();
            String encodedImageName = productImageName.replaceAll(" ","%20");
            if(productImageName.trim().length()>0) {
                String imagePath = Class_Global.IMAGE_URL + "products/" + encodedImageName;
                try {
                    productImage.setVisibility(View.VISIBLE);
                    Picasso.get().load(imagePath).into(productImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            productImage.setImageResource(R.mipmap.noimage);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                productImage.setVisibility(View.VISIBLE);
                productImage.setImageResource(R.mipmap.noimage);
            }

            // The strip is hidden by default, so a page without disease images shows no empty row.
            llDiseases.setVisibility(View.GONE);
            String diseaseImage = myArrList_products_details.get(position).getFld_disease_path();
            if(diseaseImage != null && diseaseImage.trim().length() > 0){
                // Disease images arrive as one comma-separated string; for example, "a.jpg,b.jpg"
                // gives two items. The string "," passes the blank check but splits to an empty
                // array, so the strip stays hidden.
                String[] parts = diseaseImage.split(",");
                if (parts.length > 0) {
                    llDiseases.setVisibility(View.VISIBLE);
                    BooksRecyclerViewAdapter booksRecyclerViewAdapter = new BooksRecyclerViewAdapter(context, parts);
                    // A horizontal layout makes the disease images scroll sideways within the
                    // page.
                    recyclerViewBooks.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

                    recyclerViewBooks.setItemAnimator(new DefaultItemAnimator());
                    recyclerViewBooks.setAdapter(booksRecyclerViewAdapter);
                    booksRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
            tvProductName.setText(myArrList_products_details.get(position).getFld_product_name());



            // PagerAdapter requires the page to be added to the container here. The returned view
            // is the key that isViewFromObject and destroyItem receive.
            container.addView(viewLayout);

            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same root view that instantiateItem added and returned.
            container.removeView((RelativeLayout) object);

        }
    }

    /**
     * Shows one image per name from the split disease string, loading each from the disease folder
     * under Class_Global.IMAGE_URL.
     */
    public class BooksRecyclerViewAdapter extends RecyclerView.Adapter<BooksHolder>
    {
        private Context context;
        String[] bookArrayList;
        public BooksRecyclerViewAdapter(Context context, String[] bookArrayList)
        {
            this.context = context;
            this.bookArrayList = bookArrayList;

        }

        @Override
        public int getItemViewType(int position) {
            // Using the position as the view type gives each row its own type, so a holder is only
            // ever reused for the position it was created for.
            return position;
        }


        @Override
        public BooksHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_books, parent, false);
            BooksHolder booksHolder = new BooksHolder(view);
            return booksHolder;


        }

        @Override
        public void onBindViewHolder(final BooksHolder booksHolder, final int position)
        {
            // The spinner starts hidden and is shown only while a load is in flight; every outcome
            // below hides it again.
            booksHolder.progressView.setVisibility(View.GONE);
            String bookName = bookArrayList[position];
            // Blank names, such as the empty first item produced by ",a.jpg", show the placeholder
            // instead of starting a request.
            if(bookName.trim().length()>0){
                String bookImagePath = Class_Global.IMAGE_URL+"disease/"+bookName;
                try
                {
                    booksHolder.progressView.setVisibility(View.VISIBLE);
                    booksHolder.img_books.setVisibility(View.VISIBLE);
                    // fit() resizes the bitmap to the ImageView's measured bounds, which defers
                    // the load until the view has been laid out.
                    Picasso.get().load(bookImagePath).fit().into(booksHolder.img_books, new Callback() {
                        @Override
                        public void onSuccess() {
                            booksHolder.progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            booksHolder.progressView.setVisibility(View.GONE);
                            booksHolder.img_books.setImageResource(R.mipmap.noimage);
                        }
                    });


            } catch (Exception e) {
                booksHolder.progressView.setVisibility(View.GONE);
                booksHolder.img_books.setImageResource(R.mipmap.noimage);
                e.printStackTrace();
            }


            } else {
                booksHolder.progressView.setVisibility(View.GONE);
                booksHolder.img_books.setImageResource(R.mipmap.noimage);
            }
            // Tapping an image opens the same full-screen viewer as the product image, after
            // encoding spaces in the name as %20.
            booksHolder.img_books.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    String Img_path = bookArrayList[position];
                    Img_path = Img_path.replaceAll(" ","%20");
                    if(Img_path.trim().length()>0)
                    {
                        String imagePath = Class_Global.IMAGE_URL + "disease/" + Img_path;
                        Bundle bundle = new Bundle();
                        bundle.putString("productImage", imagePath);
                        Fragment_FullScreenViewActivity fullScreenViewActivity = new Fragment_FullScreenViewActivity();
                        fullScreenViewActivity.setArguments(bundle);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.add(R.id.content_frame, fullScreenViewActivity);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            });


        }

        @Override
        public int getItemCount()
        {
            // A null array counts as zero rows.
            if(this.bookArrayList != null)
                return bookArrayList.length;
            else
                return 0;
        }
    }

    /**
     * Holds the image and its loading spinner from list_item_books for one disease entry.
     */
    private class BooksHolder extends RecyclerView.ViewHolder {
        ImageView img_books;
        ProgressBar progressView;
        private BooksHolder(View itemView)
        {
            super(itemView);
            img_books = itemView.findViewById(R.id.ivBooks);
            progressView = itemView.findViewById(R.id.progressView);
        }


    }


}
