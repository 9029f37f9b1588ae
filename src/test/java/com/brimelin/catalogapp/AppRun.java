package com.brimelin.catalogapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimelin.catalogapp.stub.CatalogApiStub;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app as a user starts it, against the API stand-in serving a copy of the sample catalog.
 */
class AppRun extends ExternalResource {

    Path data;
    CatalogApiStub stub;

    @Override
    protected void before() throws IOException {
        data = Files.createTempFile("catalog", ".json");
        Files.copy(CatalogApiStub.SAMPLE, data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        stub = new CatalogApiStub(data);
        System.setProperty(Config.API_URL_PROPERTY, stub.url());
    }

    /** Rewrites the served catalog, replacing each text "from" by "to". */
    void editData(String from, String to) throws IOException {
        String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        Files.write(data, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** The launcher intent's activity, after its requests have been answered. */
    SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        waitFor(() -> splash.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return splash;
    }

    /** Launches the app and opens the MainActivity that the splash starts once the catalog is stored. */
    MainActivity launchSynced() throws Exception {
        return next(launch(), MainActivity.class);
    }

    /** The controller of the activity that next() started last. */
    static ActivityController<? extends Activity> current;

    /** The activity that from started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        current = controller;
        settle();
        return controller.get();
    }

    /** Runs what the main thread has, animations and layout included. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the view with that id in each child of a list, in order. */
    static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    /** The text of each row of a category list, in order. */
    static List<String> rows(RecyclerView list) {
        settle();
        return texts(list, R.id.content);
    }

    /** Taps the row of a category list that shows text. */
    static void tap(RecyclerView list, String text) {
        list.getChildAt(rows(list).indexOf(text)).performClick();
        settle();
    }

    /** Stops the stand-in and closes the database, so the next test starts on a new install. */
    @Override
    protected void after() {
        stub.stop();
        System.clearProperty(Config.API_URL_PROPERTY);
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
        data.toFile().delete();
    }
}
