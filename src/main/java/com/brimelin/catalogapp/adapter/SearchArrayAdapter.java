/*
 * Shows products as rows of a search list with a thumbnail, a localized name and description, and
 * a background shade cycling with position. Rows reuse their views through a ViewHolder stored as
 * the view's tag. Filtering goes to a ProductFilter that is created on the first request and then
 * reused, while getView reads rows from mFiltered.
 */
package com.brimelin.catalogapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brimelin.catalogapp.ProductFilter;
import com.brimelin.catalogapp.R;
import com.brimelin.catalogapp.model.Product;
import com.brimelin.catalogapp.model.ProductLocalization;

import java.util.List;
import java.util.Locale;

public class SearchArrayAdapter extends ArrayAdapter<Product> implements Filterable {

    private final Context mContext;
    private final List<Product> mValues;
    private final List<Product> mFiltered;

    private String mLocaleString;

    private Filter mFilter;

    public SearchArrayAdapter(Context context, List<Product> products) {
        // Passes -1 as the layout resource because getView inflates searchview_item itself.
        super(context, -1, products);
        mValues = products;
        // Both fields start as the same list object passed in.
        mFiltered = products;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Product p = mFiltered.get(position);
        final ViewHolder holder;

        // Inflates and looks up views only for a new row. A recycled row brings its holder in the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.searchview_item, parent, false);

            holder = new ViewHolder();
            holder.productTextContainer =
                    (LinearLayout) convertView.findViewById(R.id.search_item_text_container);
            holder.productImg = (ImageView) convertView.findViewById(R.id.search_image);
            holder.productName = (TextView) convertView.findViewById(R.id.search_name);
            holder.productDesc = (TextView) convertView.findViewById(R.id.search_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Pick the language per product, falling back to English
        mLocaleString = Locale.getDefault().getLanguage();
        if(!p.languages.containsKey(mLocaleString)) {
            mLocaleString = "en";
        }

        Glide.with(mContext)
                .load("http://api.catalog.example/" + p.thumbnail)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .animate(R.anim.fade_in)
                .into(holder.productImg);

        // Same three-shade cycle as the grid: 0 is dark, 1 medium, 2 light.
        int colorPos = position % 3;
        if(colorPos == 0) {
            holder.productTextContainer.setBackgroundResource(R.color.colorGridDark);
        } else if(colorPos == 1) {
            holder.productTextContainer.setBackgroundResource(R.color.colorGridMedium);
        } else {
            holder.productTextContainer.setBackgroundResource(R.color.colorGridLight);
        }

        ProductLocalization localization = p.languages.get(mLocaleString);

        // Null when the product has neither the device language nor "en". The row's text is then
        // cleared, so a recycled row doesn't keep another product's.
        if(localization != null) {
            holder.productName.setText(localization.name);
            holder.productDesc.setText(localization.description);
        } else {
            holder.productName.setText(null);
            holder.productDesc.setText(null);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created once, so the filter keeps the list it was given on the first call.
        if(mFilter == null) {
            mFilter = new ProductFilter(this, mValues);
        }
        return mFilter;
    }

    private class ViewHolder {
        ImageView productImg;
        TextView productName, productDesc;
        LinearLayout productTextContainer;
    }

    /**
     * mFiltered is final, so this is always the list passed to the constructor.
     */
    public List getFilteredList() {
        return mFiltered;
    }
}
