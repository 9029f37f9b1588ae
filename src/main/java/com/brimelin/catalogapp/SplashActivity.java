/*
 * Checks the server's catalog timestamp at launch and, when the stored one is older or the app's
 * database version is newer than the one recorded, empties the local database and downloads the
 * whole catalog before opening MainActivity. The version callback chooses between downloading,
 * warning that the app is outdated, or going straight on. retrieveAll() fetches the categories,
 * then a background thread stores each one and requests its products, and each product batch is
 * stored on its own thread. mPendingTasks counts these pieces across threads, and the last
 * taskDone() saves the new version values, only if nothing failed, and opens MainActivity.
 */
package com.brimelin.catalogapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brimelin.catalogapp.model.Category;
import com.brimelin.catalogapp.model.CategoryLocalization;
import com.brimelin.catalogapp.model.Product;
import com.brimelin.catalogapp.model.ProductCategory;
import com.brimelin.catalogapp.model.ProductLocalization;
import com.brimelin.catalogapp.model.Version;
import com.brimelin.catalogapp.network.Requests;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {

    /**
     * Number of categories plus one for the linking pass; it is also the progress bar's maximum.
     */
    private int mTaskCount = 0;
    private ProgressBar mProgressBar;
    private Category mCategory;
    /**
     * The timestamp and database version of the catalog being downloaded. They are stored only
     * once the whole catalog is, so a failed or cut-off download is tried again at the next launch.
     */
    private SharedPreferences.Editor mVersionUpdate;
    /**
     * Set by any product request that fails or gets an error response, and read once the last task
     * ends, so the old version values are kept and the download runs again next time.
     */
    private boolean mDownloadFailed;
    /** The category linking pass plus each category whose products are not stored yet. */
    private final AtomicInteger mPendingTasks = new AtomicInteger();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The boolean resource can differ by device configuration and decides whether the screen
        // is locked to portrait.
        if(getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_splash);

        final SharedPreferences prefs = this.getSharedPreferences(Config.PREFERENCES,
                Context.MODE_PRIVATE);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setProgress(0);

        // The version request is asynchronous, and its callback decides the launch path: a
        // download, the outdated-app dialog, or MainActivity straight away.
        Requests.getVersion(new Callback<Version>() {
            @Override
            public void onResponse(Call<Version> call, Response<Version> response) {
                // Retrofit sets errorBody only for a non-2xx response, so null here means the body
                // holds the server's version.
                if(response.errorBody() == null) {
                    int serverTimestamp = response.body().timestamp;
                    // Returns -1 when nothing was stored, so on a first launch any non-negative
                    // server timestamp starts a download. Example: stored 100 and server 120 lead
                    // to retrieveAll(); stored 120 and server 120 fall through to the
                    // database-version checks.
                    int localTimestamp = prefs.getInt(Config.VERSION_TIMESTAMP, -1);

                    if (localTimestamp < serverTimestamp) {
                        // Both values are saved once the download completes.
                        mVersionUpdate = prefs.edit().putInt(Config.VERSION_TIMESTAMP,
                                serverTimestamp)
                                .putInt(Config.CURRENT_DB_VERSION, getHelper().getDatabaseVersion());
                        mProgressBar.setVisibility(View.VISIBLE);

                        retrieveAll();

                    } else if(prefs.getInt(Config.CURRENT_DB_VERSION, -1) <
                            getHelper().getDatabaseVersion()) {
                        // New database version, update local db
                        mVersionUpdate = prefs.edit().putInt(Config.CURRENT_DB_VERSION, getHelper().getDatabaseVersion());

                        // Update progress bar
                        mProgressBar.setVisibility(View.VISIBLE);

                        // Only the database version is queued for saving here, because the
                        // timestamp already matches the server.
                        retrieveAll();
                    } else if(prefs.getInt(Config.CURRENT_DB_VERSION, -1) >
                            getHelper().getDatabaseVersion()) {
                        // App version too low
                        AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this)
                                .setMessage(R.string.outdated_app_version)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes the splash without opening MainActivity.
                                finish();
                            }
                        }).create();
                        dialog.show();
                        // The dialog's button exists only after show(), so its color is set
                        // afterwards.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                .setTextColor(getResources().getColor(R.color.colorPrimary));

                    } else {
                        // Timestamp and database version are both current, so the stored catalog
                        // is used as it is.
                        startMainActivity();
                    }
                } else {
                    // Make sure to start activity whenever there is a response error
                    startMainActivity();
                }
            }

            // A network failure leaves the stored catalog and the saved version values untouched.
            @Override
            public void onFailure(Call<Version> call, Throwable t) {
                // Make sure to start activity whenever something fails
                startMainActivity();
            }
        });


    }

    /**
     * Empties the database before any download, so stale rows don't mix with the new catalog.
     * Versions are saved only after success, so an interrupted download keeps the old values and
     * the next launch repeats this.
     */
    private void retrieveAll() {

        getHelper().dropDatabaseContent();

        Requests.getCategories(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // Null for an error response. Null and an empty list both lead to the no-data
                // dialog.
                final List<JsonObject> categories = response.body();
                if(categories != null && categories.size() > 0) {
                    // Example: 4 categories give 5 tasks, one for each category's products and one
                    // for the linking pass.
                    mTaskCount = categories.size() + 1;
                    // Set before the thread starts, so no taskDone() can reach zero early.
                    mPendingTasks.set(mTaskCount);
                    mProgressBar.setMax(mTaskCount);
                    mProgressBar.incrementProgressBy(1); // to indicate it has started working
                    // Parsing and storing run off the main thread. The product requests are only
                    // enqueued here, so the loop doesn't wait for them.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for(JsonObject c : categories) {
                                Category category = null;
                                try {
                                    // Stores the category before moving on, so the linking pass
                                    // after the loop sees every category even while product
                                    // requests are still pending.
                                    category = parseCategory(c);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }

                                // An effectively final copy, so the anonymous callback can capture
                                // it.
                                final Category finalCategory = category;

                                Requests.getProductsForCategory(category.id, new Callback<List<JsonObject>>() {
                                    @Override
                                    public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                                        List<JsonObject> products = response.body();
                                        // A non-empty list hands the task to parseProducts, whose
                                        // thread calls taskDone(). An empty list has nothing to
                                        // store, so the task ends here.
                                        if(products != null && products.size() > 0) {
                                            try {
                                                parseProducts(finalCategory, products);
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // An error response has no list: the download failed.
                                            mDownloadFailed |= products == null;
                                            taskDone();
                                        }

                                    }

                                    @Override
                                    public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                                        Log.d("PRODUCTS_FAIL", String.valueOf(t.getMessage()));
                                        mDownloadFailed = true;
                                        taskDone();
                                    }
                                });

                            }

                            // Make sure everything will be linked correctly
                            List<Category> categoryList = null;
                            try {
                                categoryList = getHelper().getCategoryDao().queryForAll();
                                // A category's children are the rows whose parent_id equals its
                                // id, and writing the category back stores that list.
                                for(Category c : categoryList) {
                                    c.children = (ArrayList) getHelper().getCategoryDao()
                                            .queryForEq("parent_id",
                                                    c.id);
                                    getHelper().getCategoryDao().createOrUpdate(c);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            // Ends the linking task whether or not the queries succeeded.
                            taskDone();
                        }
                    }).start();
                } else {
                    // With no categories nothing is downloaded, the version values stay unsaved,
                    // and the activity closes after the dialog.
                    AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this).setMessage(R.string.no_data_available)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish(); // probably no data available on server
                                }
                            })
                            .create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setTextColor(getResources().getColor(R.color.colorPrimary));

                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // Nothing was stored, so the next launch downloads again.
                startMainActivity();
            }
        });

    }

    /**
     * Ends one of mPendingTasks. After the last one the new versions are stored, unless a request
     * failed, and MainActivity opens.
     */
    private void taskDone() {
        // decrementAndGet is atomic, so exactly one caller, on whichever thread, sees zero and
        // finishes the launch.
        if (mPendingTasks.decrementAndGet() == 0) {
            if (!mDownloadFailed) {
                // apply() writes asynchronously, and the values queued in onCreate are stored
                // together.
                mVersionUpdate.apply();
            }
            startMainActivity();
        }
    }

    /**
     * finish() removes the splash, so Back from MainActivity doesn't return to it.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Json parsing
     */

    private Category parseCategory(JsonObject jsonCategory) throws SQLException {
        // Runs on the background thread and adds one progress step per category.
        mProgressBar.incrementProgressBy(1);

        Gson gson = new Gson();
        Category category = gson.fromJson(jsonCategory, Category.class);
        // Gson leaves an int field at 0 for a JSON null, so root categories get -1 set explicitly
        // instead of 0.
        if(jsonCategory.get("parent_id").isJsonNull()) {
            category.parentId = -1;
        }
        JsonArray languages = jsonCategory.get("languages").getAsJsonArray();

        // Link to category
        HashMap<String, CategoryLocalization> map = new HashMap<>();
        // Localizations are keyed by their locale string. If a locale repeats, the last entry is
        // kept.
        for(JsonElement j : languages) {
            JsonObject obj = j.getAsJsonObject();
            String locale = obj.get("locale").getAsString();
            map.put(locale, gson.fromJson(obj, CategoryLocalization.class));
        }
        category.languages = map;

        try {
            // createOrUpdate lets a category seen again overwrite its row instead of failing.
            getHelper().getCategoryDao().createOrUpdate(category);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return category; // return category, for use in retrieving products
    }

    /**
     * Stores the products on a new thread and returns at once. The thread ends its task with
     * taskDone().
     */
    private void parseProducts(final Category category, final List<JsonObject> products)
            throws SQLException {
        // Adds one progress step per non-empty product batch.
        mProgressBar.incrementProgressBy(1);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                Product product;

                // Products are stored one by one. A failed save is logged and the loop goes on.
                for(JsonObject p : products) {

                    product = gson.fromJson(p, Product.class);
                    JsonArray languages = p.get("languages").getAsJsonArray();

                    // Add product localization data to product
                    HashMap<String, ProductLocalization> map = new HashMap<>();

                    for(JsonElement j : languages) {

                        JsonObject obj = j.getAsJsonObject();
                        String locale = obj.get("locale").getAsString();
                        map.put(locale, gson.fromJson(obj, ProductLocalization.class));

                    }

                    // Guarantees an "en" entry, which both list adapters fall back to when the
                    // device language is missing. The placeholder has id -1.
                    if(!map.containsKey("en")) {
                        ProductLocalization l = new ProductLocalization();
                        l.id = -1;
                        l.locale = "en";
                        l.description = "No description.";
                        l.name = "No product name";

                        map.put("en", l);
                    }

                    product.languages = map;

                    // Save product
                    try {
                        getHelper().getProductDao().createOrUpdate(product);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    // Create relation with product category
                    ProductCategory pc = new ProductCategory(product, category);
                    // One join row per product and category, so a product listed under several
                    // categories gets a row for each of them.
                    try {
                        getHelper().getProductCategoryDao().createOrUpdate(pc);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                // Reached after every product in this batch is handled, and ends the category's
                // task.
                taskDone();
            }
        });

        t.start();

        }
}
