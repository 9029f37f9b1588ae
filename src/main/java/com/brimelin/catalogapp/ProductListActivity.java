/*
 * Hosts a ProductListFragment for one category on phones, handing the category id on through the
 * fragment's arguments.
 */
package com.brimelin.catalogapp;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * Shows the products of one category (extra MainActivity.CATEGORY_ID) on a single pane.
 */
public class ProductListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // portrait_only is a resource boolean, so the lock applies only in the configurations
        // whose values set it to true.
        if(getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_product_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // After recreation the fragment manager restores the existing fragment; adding another
        // here would stack a second list in the container.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putInt(MainActivity.CATEGORY_ID, getIntent().getIntExtra(MainActivity.CATEGORY_ID, -1));
            ProductListFragment fragment = new ProductListFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.product_list_container, fragment).commit();
        }
    }
}
