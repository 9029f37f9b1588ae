/*
 * Lists the products of one category. onCreate reads the category id argument, loads the category
 * and its products through the host's helper, and sets the action bar title to the localized
 * category name in a custom typeface. The host is cast to both BaseActivity and AppCompatActivity.
 * onCreateView shows the product grid when at least one product loaded and an empty-state layout
 * otherwise.
 */
package com.brimelin.catalogapp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brimelin.catalogapp.adapter.ProductListGridAdapter;
import com.brimelin.catalogapp.model.Category;
import com.brimelin.catalogapp.model.CategoryLocalization;
import com.brimelin.catalogapp.model.Product;
import com.brimelin.catalogapp.view.TypeFaceSpan;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

/**
 * A fragment representing the list of Products of a single Category.
 */
public class ProductListFragment extends Fragment{

    /**
     * Null when there is no "item_id" argument or the query threw; onCreateView treats null the
     * same as an empty list.
     */
    private List<Product> mProductList;
    private Category mItem;
    private ProductListGridAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments().containsKey("item_id")) {
            int categoryId = getArguments().getInt("item_id");
            try {
                mItem = ((BaseActivity)getActivity()).getHelper().getCategoryDao().queryForId(categoryId);
                mProductList = ((BaseActivity)getActivity()).getHelper().getProductsForCategory(mItem);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();

            // mItem stays null when the query failed; the empty layout then shows without a title.
            if (actionBar != null && mItem != null) {
                String langString = Locale.getDefault().getLanguage();

                // Falls back to "en" when the device language has no entry, e.g. "de" when only
                // "en" is stored.
                if (!mItem.languages.containsKey(langString)) {
                    langString = "en";
                }

                CategoryLocalization localization = mItem.languages.get(langString);

                // With neither entry present, the category's own name field is used.
                SpannableString s = new SpannableString(localization == null ? mItem.name : localization.name);
                // Covers the whole title, from 0 to its length. EXCLUSIVE_EXCLUSIVE means text
                // later inserted at either edge is not styled.
                s.setSpan(new TypeFaceSpan(getActivity(), "default.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                actionBar.setTitle(s);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;

        // The grid layout is inflated only for a non-empty list, so setupRecyclerView never runs
        // without products.
        if(mProductList != null && mProductList.size() > 0) {

            // Set the adapter
            view = inflater.inflate(R.layout.product_list, container, false);
            View recyclerView = view.findViewById(R.id.category_content);
            assert recyclerView != null;
            setupRecyclerView((RecyclerView) recyclerView);

        } else {
            view = inflater.inflate(R.layout.fragment_empty, container, false);
        }

        return view;
    }

    /**
     * Adds no items to the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        // The adapter receives the category id along with the product list and the activity.
        mAdapter = new ProductListGridAdapter(mItem.id, mProductList, getActivity());
        recyclerView.setAdapter(mAdapter);
    }
}
