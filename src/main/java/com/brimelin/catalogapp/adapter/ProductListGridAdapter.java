/*
 * Binds products to the cells of a RecyclerView grid. Each cell shows the localized name and
 * description, packaging, shipping, reference, thumbnail and up to three color swatches, with a
 * background shade that cycles with position. Views are looked up once in ViewHolder and refilled
 * in onBindViewHolder, which also clears what recycling leaves behind. Tapping a cell opens
 * ProductDetailActivity with the product id, the adapter's category id and the product's index in
 * the list.
 */
package com.brimelin.catalogapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brimelin.catalogapp.ProductDetailActivity;
import com.brimelin.catalogapp.R;
import com.brimelin.catalogapp.model.Product;
import com.brimelin.catalogapp.model.ProductLocalization;
import com.brimelin.catalogapp.view.SquareImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ProductListGridAdapter extends RecyclerView.Adapter<ProductListGridAdapter.ViewHolder> {
    /**
     * Held by reference, not copied. The list's order gives the index passed to the detail screen.
     */
    private final List<Product> mValues;
    private final Activity mContext;
    /**
     * Passed on unchanged as the "cat_id" extra.
     */
    private final int mCategoryId;

    public ProductListGridAdapter(int categoryId, List<Product> items, Activity context) {
        mContext = context;
        mValues = items;
        mCategoryId = categoryId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder keeps the product, so the click listener reads the bound item at the moment
        // of the click.
        holder.mItem = mValues.get(position);
        // The device locale's language code, such as "de". The code falls back to "en" when the
        // product has no entry for it.
        String langString = Locale.getDefault().getLanguage();
        HashMap<String, ProductLocalization> languages = holder.mItem.languages;

        if(!languages.containsKey(langString)) {
            langString = "en";
        }

        ProductLocalization localization = holder.mItem.languages.get(langString);

        // Null when neither the device language nor "en" is present. Name and description are then
        // cleared, so a recycled cell doesn't keep another product's text.
        if(localization != null) {
            // Each text view is null-checked because findViewById returns null when the inflated
            // layout lacks that view.
            if (holder.mProductName != null) {
                holder.mProductName.setText(localization.name);
            }
            if (holder.mProductDescription != null) {
                holder.mProductDescription.setText(localization.description);
            }
        } else {
            if (holder.mProductName != null) {
                holder.mProductName.setText(null);
            }
            if (holder.mProductDescription != null) {
                holder.mProductDescription.setText(null);
            }
        }

        if(holder.mProductPackaging != null) {
            holder.mProductPackaging.setText(holder.mItem.packaging);
        }
        if(holder.mProductShipping != null) {
            holder.mProductShipping.setText(holder.mItem.shipping);
        }
        if(holder.mProductReference != null) {
            holder.mProductReference.setText(holder.mItem.reference);
        }

        // The thumbnail field is a path appended to a fixed server base. SOURCE caches the
        // original download, and the placeholder shows until the image loads.
        Glide.with(mContext)
                .load("http://api.catalog.example/" + holder.mItem.thumbnail)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .animate(R.anim.fade_in)
                .into(holder.mImageView);

        // Three shades repeat down the list: position 0 is dark, 1 medium, 2 light, and 3 dark
        // again.
        int colorPos = position % 3;
        if(colorPos == 0) {
            holder.mTextContainer.setBackgroundResource(R.color.colorGridDark);
        } else if(colorPos == 1) {
            holder.mTextContainer.setBackgroundResource(R.color.colorGridMedium);
        } else {
            holder.mTextContainer.setBackgroundResource(R.color.colorGridLight);
        }

        // Set on every bind, which replaces the listener left from the cell's previous product.
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                intent.putExtra("item_id", holder.mItem.id);
                intent.putExtra("cat_id", mCategoryId);
                // indexOf compares with equals and gives the first match.
                intent.putExtra("product_index", mValues.indexOf(holder.mItem));

                // makeSceneTransitionAnimation takes an Activity, so mContext must be one.
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(mContext);

                ActivityCompat.startActivity(mContext, intent, options.toBundle());
            }
        });

        if(holder.mAvailableColors != null) {

            // A recycled cell may still hold another product's swatches, so they are removed
            // first.
            holder.mAvailableColors.removeAllViews();
            // An empty list, or an empty first entry, hides the swatch row.
            if(holder.mItem.colors.size() > 0 && !holder.mItem.colors.get(0).isEmpty()) {

                // 4dp converted to pixels for the screen density. At density 2.0 this is 8.
                int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        4, mContext.getResources().getDisplayMetrics());
                int maxColorAmount = 3;
                int counter = 0;

                for (String color : holder.mItem.colors) {

                    // Example: for colors "zz", "ff0000", "00ff00" and "0000ff", "zz" fails to
                    // parse but uses a slot, two swatches appear, and the fourth color is skipped.
                    if(counter < maxColorAmount) {

                        try {
                            // parseColor accepts "#RRGGBB" or "#AARRGGBB" here. Other strings
                            // throw IllegalArgumentException.
                            int parsedColor = Color.parseColor("#"+color);
                            SquareImageView iv = new SquareImageView(mContext);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT
                            );
                            lp.setMargins(marginPx, 0, marginPx, 0);
                            iv.setImageResource(R.drawable.circle);
                            iv.setColorFilter(parsedColor);
                            iv.useWidth(false);
                            iv.setLayoutParams(lp);

                            holder.mAvailableColors.addView(iv);
                            counter++;

                        } catch (IllegalArgumentException e) {
                            // Invalid color strings still count towards the maximum
                            counter++;
                        }
                    }

                }

                holder.mAvailableColorsContainer.setVisibility(View.VISIBLE);
            } else {
                holder.mAvailableColorsContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the cell's views once. mItem changes with every bind while the views stay the same.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mProductName;
        public final TextView mProductDescription;
        public final TextView mProductPackaging;
        public final TextView mProductShipping;
        public final TextView mProductReference;
        public final FrameLayout mContainer;
        private final LinearLayout mTextContainer;

        public final LinearLayout mAvailableColors;
        public final RelativeLayout mAvailableColorsContainer;

        public final ImageView mImageView;
        public Product mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mContainer = (FrameLayout) view.findViewById(R.id.product_container);
            mTextContainer = (LinearLayout) view.findViewById(R.id.text_container);
            mImageView = (ImageView) view.findViewById(R.id.product_image);

            mAvailableColors = (LinearLayout) view.findViewById(R.id.available_colors);
            mAvailableColorsContainer = (RelativeLayout) view.findViewById(R.id.available_colors_container);

            mProductName = (TextView) view.findViewById(R.id.product_detail_text_name);
            mProductDescription = (TextView) view.findViewById(R.id.product_detail_text_description);

            mProductPackaging = (TextView) view.findViewById(R.id.product_detail_text_packaging);
            mProductShipping = (TextView) view.findViewById(R.id.product_detail_text_shipping);
            mProductReference = (TextView) view.findViewById(R.id.product_detail_text_reference);
        }

        @Override
        public String toString() {
            return super.toString() + " '";
        }

    }

}
