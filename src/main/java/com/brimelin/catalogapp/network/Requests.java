/*
 * Builds one Retrofit client for the catalog API and exposes its three GET calls as static methods
 * that enqueue the request and return at once. The client is cached in static fields and rebuilt
 * whenever the address from Config.getApiUrl changes. Its callback executor posts every response
 * onto the main looper.
 */
package com.brimelin.catalogapp.network;

import android.os.Handler;
import android.os.Looper;

import com.brimelin.catalogapp.Config;
import com.brimelin.catalogapp.model.Version;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Calls to the catalog API. Callbacks run on the main thread.
 */
public class Requests {

    /**
     * The paths have no leading '/', so Retrofit appends them to the base URL's path, which
     * Retrofit requires to end in '/'.
     */
    interface CatalogService {
        @GET("version")
        Call<Version> getVersion();

        @GET("categories")
        Call<List<JsonObject>> getCategories();

        @GET("categories/{id}/products")
        Call<List<JsonObject>> getProductsForCategory(@Path("id") int categoryId);
    }

    private static CatalogService sService;
    private static String sServiceUrl;

    /** One client for every call, made again only when the API address changes. */
    private static synchronized CatalogService service() {
        String url = Config.getApiUrl();
        // Comparing with the last address lets a changed catalog.api.url system property take
        // effect on the next call without a restart.
        if (sService == null || !url.equals(sServiceUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            sService = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Retrofit runs callbacks through this executor, so onResponse and
                            // onFailure reach the main thread, where views and activities can be
                            // touched.
                            mainHandler.post(command);
                        }
                    })
                    .build()
                    .create(CatalogService.class);
            sServiceUrl = url;
        }
        return sService;
    }

    public static void getVersion(Callback<Version> callback) {
        service().getVersion().enqueue(callback);
    }

    public static void getCategories(Callback<List<JsonObject>> callback) {
        service().getCategories().enqueue(callback);
    }

    public static void getProductsForCategory(int categoryId, Callback<List<JsonObject>> callback) {
        service().getProductsForCategory(categoryId).enqueue(callback);
    }
}
