/*
 * Renders one product's detail page. onCreate reads the product id from the arguments and loads
 * the product through the host activity's helper, and onCreateView builds the page from it. The
 * view shows a Glide-loaded image, up to six colour swatches, a name and description in the device
 * language with English as a fallback, and a bullet list of details. Short content is centred in
 * its scroll view after the first layout pass. Tapping the image opens ImageZoomActivity for the
 * same id. onAttach requires the host to implement the listener interface, and onButtonPressed
 * forwards to it.
 */
package com.brimelin.catalogapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brimelin.catalogapp.model.Category;
import com.brimelin.catalogapp.model.Product;
import com.brimelin.catalogapp.model.ProductLocalization;
import com.brimelin.catalogapp.view.SquareImageView;

import java.sql.SQLException;
import java.util.Locale;

/**
 * A fragment representing a single Product detail screen.
 */
public class ProductDetailFragment extends Fragment {

    private Category mCategory;
    /**
     * Set in onCreate; onCreateView reads its fields throughout, so it must be loaded by then.
     */
    private Product mItem;
    private OnFragmentInteractionListener mListener;
    private Toolbar mToolbar;

    /**
     * Stores the id under "item_id", the key onCreate reads. Arguments are kept by the fragment
     * manager, so a recreated fragment can reload the same product.
     */
    public static ProductDetailFragment newInstance(int productId) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putInt("item_id", productId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ProductDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without the key, mItem stays null.
        if (getArguments().containsKey("item_id")) {

            int productId = getArguments().getInt("item_id");

            try {
                // The host must be a BaseActivity, since the helper is reached through that cast.
                mItem = ((BaseActivity)getActivity()).getHelper().getProductDao().queryForId(productId);

            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);

        ImageView backButton = (ImageView) rootView.findViewById(R.id.btn_back);

        if(backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delegates to the activity's back handling, so it behaves like the system
                    // back button.
                    getActivity().onBackPressed();
                }
            });
        }

        ImageView productImage = (ImageView) rootView.findViewById(R.id.product_detail_image);

        RelativeLayout productParent = (RelativeLayout) rootView.findViewById(R.id.image_parent);

        // The listener sits on the image's parent, so the whole image area responds to taps.
        productParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ImageZoomActivity.class);

                // Passes the product id under the same "item_id" key that newInstance uses.
                i.putExtra("item_id", mItem.id);
                startActivity(i);
            }
        });

        // The image path is appended to a fixed base address. SOURCE disk caching keeps the
        // original download, so other sizes are decoded without fetching again.
        // sizeMultiplier(0.9F) requests 90% of the target size, and the placeholder shows until
        // loading finishes.
        Glide.with(getActivity())
                .load("http://api.catalog.example/" + mItem.image)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .sizeMultiplier(0.9F)
                .placeholder(R.drawable.placeholder)
                .into(productImage);


        RelativeLayout availableColorsContainer = (RelativeLayout) rootView.findViewById(R.id.available_colors_container);
        ImageView zoomButtonWithColors = (ImageView) rootView.findViewById(R.id.zoom_hint_with_colors);
        ImageView zoomButtonNoColors = (ImageView) rootView.findViewById(R.id.zoom_hint_no_colors);

        // Swatches appear only when the list is non-empty and its first entry is non-empty, so
        // [""] counts as no colours. The two zoom-hint variants are swapped to match.
        if (mItem.colors.size() > 0 && !mItem.colors.get(0).isEmpty()) {

            zoomButtonNoColors.setVisibility(View.GONE);
            zoomButtonWithColors.setVisibility(View.VISIBLE);

            LinearLayout availableColors = (LinearLayout) rootView.findViewById(R.id.available_colors);

            // 4dp converted to pixels for this display; at density 2.0 this gives 8px on each side
            // of a swatch.
            final int marginPx = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

            // counter counts entries tried, not swatches shown. With seven entries and the first
            // malformed, the bad one uses slot 1, the next five fill slots 2 to 6, and the seventh
            // is skipped, leaving five swatches.
            final int maxColorAmount = 6;
            int counter = 0;

            for (String color : mItem.colors) {

                if (counter < maxColorAmount) {

                    SquareImageView iv = new SquareImageView(getActivity());

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);

                    lp.setMargins(marginPx, 0, marginPx, 0);

                    // One circle drawable is reused for every swatch and tinted through a colour
                    // filter.
                    iv.setImageResource(R.drawable.circle);
                    // Entries are hex without the '#', e.g. "FF0000". As in the grid, a malformed
                    // value is skipped but counted.
                    try {
                        iv.setColorFilter(Color.parseColor("#"+ color));
                    } catch (IllegalArgumentException e) {
                        counter++;
                        continue;
                    }
                    iv.useWidth(false);

                    iv.setLayoutParams(lp);

                    availableColors.addView(iv);
                    counter++;
                }

            }

            availableColorsContainer.setVisibility(View.VISIBLE);

        } else {
            zoomButtonNoColors.setVisibility(View.VISIBLE);
            zoomButtonWithColors.setVisibility(View.GONE);
            availableColorsContainer.setVisibility(View.GONE);
        }

        TextView productName = (TextView) rootView.findViewById(R.id.product_detail_text_name);
        TextView productDescription = (TextView) rootView.findViewById(R.id.product_detail_text_description);
        LinearLayout productDetailsContainer = (LinearLayout) rootView.findViewById(R.id.product_detail_details_container);
        View productDetailsDivider = rootView.findViewById(R.id.divider2);

        TextView productPackaging = (TextView) rootView.findViewById(R.id.product_detail_text_packaging);
        TextView productShipping = (TextView) rootView.findViewById(R.id.product_detail_text_shipping);
        TextView productReference = (TextView) rootView.findViewById(R.id.product_detail_text_reference);

        // The two-letter language code, e.g. "fr". If the product has no entry for it, "en" is
        // tried. If neither exists, localization is null and the name and description keep their
        // layout defaults.
        String langString = Locale.getDefault().getLanguage();

        if (!mItem.languages.containsKey(langString)) {
            langString = "en";
        }

        ProductLocalization localization = mItem.languages.get(langString);

        if (localization != null) {
            productName.setText(localization.name);
            productDescription.setText(localization.description);
        }

        // Uses the same first-entry test as colours. removeAllViews clears any children from the
        // layout before one bullet row is added per entry. With no details, the container and the
        // divider above it are both hidden.
        if(mItem.details.size() > 0 && !mItem.details.get(0).isEmpty()) {
            productDetailsContainer.removeAllViews();

            for(String s : mItem.details) {
                // With a null parent, the row root's XML layout_ attributes are not applied, and
                // addView gives it the container's default params.
                LinearLayout detailItemContainer = (LinearLayout) inflater.inflate(R.layout.bullet_list_item, null);
                TextView detailItem = (TextView) detailItemContainer.findViewById(R.id.bullet_item_detail);
                detailItem.setText(s);
                productDetailsContainer.addView(detailItemContainer);
            }



        } else {
            productDetailsContainer.setVisibility(View.GONE);
            productDetailsDivider.setVisibility(View.GONE);
        }


        // These three fields are shown as stored, with no localization.
        productPackaging.setText(mItem.packaging);
        productShipping.setText(mItem.shipping);
        productReference.setText(mItem.reference);



        final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.product_detail_scrollview);

        if (scrollView != null) {
            final ViewTreeObserver observer = scrollView.getViewTreeObserver();

            // Center the content vertically when it is shorter than the scroll view
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call, so the centring check runs once per view
                    // creation.
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    final int viewHeight = scrollView.getMeasuredHeight();

                    final int contentHeight = scrollView.getChildAt(0).getHeight();

                    // For example, a 1200px scroll view with 900px of content gets its child
                    // centred. With 1500px of content nothing changes and the content scrolls from
                    // the top.
                    if (viewHeight - contentHeight > 0) {

                        // ScrollView gives its child FrameLayout params.
                        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollView.getChildAt(0).getLayoutParams();

                        params.gravity = Gravity.CENTER;

                        scrollView.getChildAt(0).setLayoutParams(params);
                    }
                }
            });
        }

        return rootView;
    }



    /**
     * Forwards only while attached; mListener is null before onAttach and after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here makes a wrong host crash at attach time rather than on the first
        // interaction.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
