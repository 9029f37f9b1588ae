/*
 * Runs the whole app under Robolectric against a local CatalogApiStub loaded with the sample
 * catalog, and prints a trace instead of asserting. It points the API address at the stub and
 * starts the launcher intent's activity. The main looper is then idled until that activity
 * finishes, is MainActivity or 15 seconds pass, and the run moves on to whatever activity it
 * started. Once nothing more is started, it prints MainActivity's category rows and the stored
 * product count.
 */
package com.brimelin.catalogapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brimelin.catalogapp.stub.CatalogApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app in Robolectric through its launcher intent, against the API
 * stand-in serving stubs/catalog.json, follows the activities it starts until MainActivity
 * shows, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        CatalogApiStub stub = new CatalogApiStub(CatalogApiStub.SAMPLE);
        // This is set before any activity runs, so the first Requests.service() call builds its
        // client for the stub's address.
        System.setProperty(Config.API_URL_PROPERTY, stub.url());
        System.out.println("API stand-in at " + stub.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = null;
            while (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("Started " + type.getSimpleName());
                activity = Robolectric.buildActivity(type, intent).setup().get();
                long end = System.currentTimeMillis() + 15000;
                while (!activity.isFinishing() && !(activity instanceof MainActivity)
                        && System.currentTimeMillis() < end) {
                    // Responses come back on network threads and are posted to the main looper, so
                    // it must be idled for their callbacks to run; the short sleep gives those
                    // threads time.
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                // This is null when the activity started nothing, which ends the loop.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (activity instanceof MainActivity) {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.category_list);
                System.out.println("MainActivity shows " + list.getChildCount() + " categories:");
                // Only rows laid out as children of the RecyclerView are counted and printed.
                for (int i = 0; i < list.getChildCount(); i++) {
                    System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.content)).getText());
                }
                System.out.println("Stored: " + ((MainActivity) activity).getHelper().getProductDao().countOf() + " products");
            } else {
                System.out.println(activity.getClass().getSimpleName() + " ended without opening MainActivity");
            }
        } finally {
            stub.stop();
        }
    }
}
