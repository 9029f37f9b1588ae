package com.brimelin.catalogapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The about screen on phones; tablets show the same content in a dialog.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_about);
    }
}
