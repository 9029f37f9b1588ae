/*
 * Shows a one-line hint in the empty pane. The type passed to newInstance is kept in the
 * fragment's arguments, which the framework restores, so the hint survives recreation.
 */
package com.brimelin.catalogapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The two-pane placeholder beside the category list: type 1 asks for a category, type 2 for a
 * subcategory.
 */
public class EmptyFragment extends Fragment {

    private static final String TYPE = "type";

    public static EmptyFragment newInstance(int type) {
        EmptyFragment fragment = new EmptyFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty, container, false);
        TextView message = (TextView) view.findViewById(R.id.empty_message);
        // Only type 2 selects the subcategory hint; 1, 0 or any other value shows the category
        // hint.
        message.setText(getArguments().getInt(TYPE) == 2 ? R.string.choose_subcategory : R.string.choose_category);
        return view;
    }
}
