/*
 * Exposes the adapter and click listener of the SearchView's inner auto-complete field, which the
 * view finds once, by its search_src_text id, when it is constructed.
 */
package com.brimelin.catalogapp.view;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.brimelin.catalogapp.R;

/**
 * A SearchView whose suggestions come from an ArrayAdapter set on its text field.
 */
public class ArrayAdapterSearchView extends SearchView {

    private SearchAutoComplete mSearchAutoComplete;

    public ArrayAdapterSearchView(Context context) {
        super(context);
        mSearchAutoComplete = (SearchAutoComplete) findViewById(R.id.search_src_text);
    }

    /**
     * Suggestions come from filtering this adapter against the typed text, as AutoCompleteTextView
     * does.
     */
    public void setAdapter(ArrayAdapter<?> adapter) {
        mSearchAutoComplete.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mSearchAutoComplete.setOnItemClickListener(listener);
    }
}
