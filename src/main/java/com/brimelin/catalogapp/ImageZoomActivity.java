/*
 * Reads one product by the id in the "item_id" extra and has Glide load its image into a
 * full-screen view.
 */
package com.brimelin.catalogapp;

import android.os.Bundle;
import android.widget.ImageView;

import com.brimelin.catalogapp.model.Product;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.sql.SQLException;

/**
 * Shows the image of one product (extra "item_id") as large as the screen allows.
 */
public class ImageZoomActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);

        try {
            // A missing extra becomes id -1.
            Product product = getHelper().getProductDao().queryForId(getIntent().getIntExtra("item_id", -1));
            // Glide caches the original download on disk and scales it to fit inside the view,
            // showing the placeholder drawable until the image arrives.
            Glide.with(this)
                    .load("http://api.catalog.example/" + product.image)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .fitCenter()
                    .placeholder(R.drawable.placeholder)
                    .into((ImageView) findViewById(R.id.zoom_image));
        } catch (SQLException e) {
            // A failed query is only logged, leaving the view empty.
            e.printStackTrace();
        }
    }
}
