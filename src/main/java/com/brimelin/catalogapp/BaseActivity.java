package com.brimelin.catalogapp;

import android.support.v7.app.AppCompatActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Base of every screen that reads the catalog: it opens the shared database helper on first use
 * and releases it when the activity is destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    private DatabaseHelper mHelper;

    public synchronized DatabaseHelper getHelper() {
        if (mHelper == null) {
            mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return mHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            OpenHelperManager.releaseHelper();
        }
    }
}
