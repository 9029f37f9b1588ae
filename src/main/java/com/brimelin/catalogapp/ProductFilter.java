/*
 * Narrows a search adapter's products by a case-insensitive substring match on each product's
 * filter string. Android's Filter framework runs performFiltering on a worker thread and then
 * publishResults on the UI thread. publishResults replaces the adapter's filtered list in place
 * and notifies the adapter to redraw.
 */
package com.brimelin.catalogapp;

import android.widget.Filter;

import com.brimelin.catalogapp.adapter.SearchArrayAdapter;
import com.brimelin.catalogapp.model.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductFilter extends Filter {

    private final SearchArrayAdapter adapter;
    private final List<Product> originalList;
    private final List<Product> resultList;

    public ProductFilter(SearchArrayAdapter adapter, List<Product> originalList) {
        super();
        this.adapter = adapter;
        // A snapshot of the list, so later changes to the caller's list are not seen by this
        // filter.
        this.originalList = new ArrayList<>(originalList);
        this.resultList = new ArrayList<>();
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
        // resultList is reused on every call, so the results hold a copy of it that the next call
        // can't change while publishResults copies it into the adapter's list.
        resultList.clear();
        FilterResults results = new FilterResults();

        // A null or empty query restores every product.
        if (constraint == null || constraint.length() == 0) {
            resultList.addAll(originalList);
        }
        else {
            // The query is trimmed and lowercased, while item strings are only lowercased. "  Lamp
            // " therefore matches "desk lamp", and a whitespace-only query becomes "", which every
            // item contains.
            final String filterPattern = constraint.toString().toLowerCase().trim();
            Product item;
            String itemString;

            for(int i=0; i < originalList.size(); i++){
                item = originalList.get(i);
                itemString = item.getFilterString().toLowerCase();

                if(itemString.contains(filterPattern)){
                    resultList.add(item);
                }
            }
        }

        results.values = new ArrayList<>(resultList);
        results.count = resultList.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.getFilteredList().clear();
        // The cast holds because performFiltering stores an ArrayList in values. The list object
        // is modified in place rather than replaced, so the adapter keeps its own reference.
        adapter.getFilteredList().addAll((ArrayList<Product>) results.values);
        adapter.notifyDataSetChanged();
    }
}
