/*
 * Robolectric tests of the splash screen's catalog sync. On each launch the server's version
 * timestamp and the app's database version are compared with the values kept in shared
 * preferences. When either is newer, the catalog is downloaded and stored; otherwise the stored
 * one is shown. Between launches the tests rewrite the server's data file, through mApp.data and
 * editData, to drive each path: first download, no change, raised timestamp, raised or too-high
 * database version, empty or malformed catalog, missing data and no server. Results are checked
 * through the category rows, the helper's DAOs and the stored preference values.
 */
package com.brimelin.catalogapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimelin.catalogapp.model.Category;
import com.brimelin.catalogapp.model.Product;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final AppRun mApp = new AppRun();

    /**
     * Config here is the app's own class in this package; the Robolectric annotation of that name
     * is not imported in this file.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREFERENCES, Context.MODE_PRIVATE);
    }

    @Test
    public void firstLaunchStoresTheCatalogAndOpensTheCategoryList() throws Exception {
        // Seven product-category links against six products means at least one product is linked
        // more than once.
        SplashActivity splash = mApp.launch();
        // every product is stored before the category list opens
        assertEquals(7, splash.getHelper().getProductCategoryDao().countOf());
        ProgressBar progress = (ProgressBar) splash.findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(8, progress.getMax());
        // The bar is expected to be visible and full, with progress equal to max.
        assertEquals(8, progress.getProgress());

        MainActivity main = AppRun.next(splash, MainActivity.class);
        DatabaseHelper helper = main.getHelper();
        // Only top-level categories are rows at first: four of the seven stored.
        assertEquals(Arrays.asList("Garden", "Kitchen", "Lighting", "Seasonal"),
                AppRun.rows((RecyclerView) main.findViewById(R.id.category_list)));
        assertEquals(7, helper.getCategoryDao().countOf());
        Category kitchen = helper.getCategoryDao().queryForId(1);
        // A top-level category has parentId -1, and Kitchen is id 1, which is why category 11's
        // parentId below is 1.
        assertEquals(-1, kitchen.parentId);
        assertEquals("Keuken", kitchen.languages.get("nl").name);
        assertEquals(2, kitchen.children.size());
        assertEquals("Pannen", kitchen.children.get(0).languages.get("nl").name);
        assertEquals(1, helper.getCategoryDao().queryForId(11).parentId);

        assertEquals(6, helper.getProductDao().countOf());
        Product knife = helper.getProductDao().queryForId(105);
        // This product's English name comes out as the "No product name" text while its Dutch name
        // is kept.
        assertEquals("No product name", knife.languages.get("en").name);
        assertEquals("Snoeimes", knife.languages.get("nl").name);
        assertEquals(1, helper.getProductsForCategory(helper.getCategoryDao().queryForId(12)).size());
        assertEquals(1, helper.getProductsForCategory(helper.getCategoryDao().queryForId(21)).size());
        assertEquals(Arrays.asList("Frying pan", "Sauce pan", "Stock pot", "Grill pan"),
                names(helper.getProductsForCategory(helper.getCategoryDao().queryForId(11))));

        // The server's timestamp, 1, and the helper's database version are both saved, and later
        // launches compare against them.
        assertEquals(1, prefs().getInt(Config.VERSION_TIMESTAMP, -1));
        assertEquals(helper.getDatabaseVersion(), prefs().getInt(Config.CURRENT_DB_VERSION, -1));
    }

    private static java.util.List<String> names(java.util.List<Product> products) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Product p : products) {
            names.add(p.languages.get("en").name);
        }
        return names;
    }
    private static java.util.List<String> topLevelRows(MainActivity main) {
        return AppRun.rows((RecyclerView) main.findViewById(R.id.category_list));
    }

    @Test
    public void laterLaunchesDownloadOnlyWhenTheServerOrTheDatabaseVersionIsNewer() throws Exception {
        mApp.launchSynced();
        // Renaming Garden on the server makes a re-download visible in the first row; a launch
        // that skips the download still shows Garden.
        mApp.editData("\"name\": \"Garden\"", "\"name\": \"Yard\"");

        // same timestamp and database version: the stored catalog is shown
        SplashActivity splash = mApp.launch();
        // An invisible bar marks a launch that did not download.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("Garden", topLevelRows(AppRun.next(splash, MainActivity.class)).get(0));

        // the server's timestamp raised: emptied and downloaded again
        mApp.editData("\"timestamp\": 1", "\"timestamp\": 2");
        // The server's timestamp, 2, is above the stored 1, so the catalog is replaced and the new
        // timestamp is saved.
        assertEquals("Yard", topLevelRows(mApp.launchSynced()).get(0));
        assertEquals(2, prefs().getInt(Config.VERSION_TIMESTAMP, -1));

        // the app's database version risen above the stored one: downloaded again
        mApp.editData("\"name\": \"Yard\"", "\"name\": \"Garden\"");
        // A stored version of 0 is below the helper's, so a download happens even though the
        // timestamp is unchanged at 2.
        prefs().edit().putInt(Config.CURRENT_DB_VERSION, 0).commit();
        MainActivity main = mApp.launchSynced();
        assertEquals("Garden", topLevelRows(main).get(0));
        assertEquals(main.getHelper().getDatabaseVersion(), prefs().getInt(Config.CURRENT_DB_VERSION, -1));
        // The link count stays 7 rather than doubling, so the old links are cleared before
        // storing.
        assertEquals(7, main.getHelper().getProductCategoryDao().countOf());
    }

    @Test
    public void anOutdatedAppOrAnEmptyCatalogShowsADialogWhoseOkCloses() throws Exception {
        MainActivity main = mApp.launchSynced();
        // A stored version above the app's own triggers the outdated-app dialog.
        prefs().edit().putInt(Config.CURRENT_DB_VERSION, main.getHelper().getDatabaseVersion() + 1).commit();
        assertDialogCloses(mApp.launch(), R.string.outdated_app_version);

        // Empty category and product arrays give the no-data dialog.
        java.nio.file.Files.write(mApp.data, ("{\"timestamp\": 3, \"categories\": [], \"products\": []}").getBytes());
        assertDialogCloses(mApp.launch(), R.string.no_data_available);
    }

    /**
     * OK is expected to close the splash without starting any activity. ShadowDialog is reset so
     * that the next getLatestDialog cannot return this dialog.
     */
    private static void assertDialogCloses(SplashActivity splash, int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(splash.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The finish runs through the main looper, so it is idled before isFinishing is checked.
        AppRun.idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowDialog.reset();
    }

    @Test
    public void aFailedDownloadOpensTheCategoryListAndIsTriedAgainAtTheNextLaunch() throws Exception {
        mApp.launchSynced();
        byte[] catalog = java.nio.file.Files.readAllBytes(mApp.data);
        // "categories" is an object where an array is read, so storing fails. The category list
        // still opens, but empty, so the stored catalog was cleared first. The timestamp stays at
        // 1.
        java.nio.file.Files.write(mApp.data, ("{\"timestamp\": 2, \"categories\": {}, \"products\": []}").getBytes());
        assertEquals(Arrays.asList(), topLevelRows(AppRun.next(mApp.launch(), MainActivity.class)));
        assertEquals(1, prefs().getInt(Config.VERSION_TIMESTAMP, -1));

        java.nio.file.Files.write(mApp.data, catalog);
        // Since timestamp 1 was kept, the restored data with timestamp 2 is downloaded at the next
        // launch.
        mApp.editData("\"timestamp\": 1", "\"timestamp\": 2");
        assertEquals("Garden", topLevelRows(mApp.launchSynced()).get(0));
        assertEquals(2, prefs().getInt(Config.VERSION_TIMESTAMP, -1));
    }

    @Test
    public void anErrorResponseOrNoServerOpensTheStoredCatalog() throws Exception {
        mApp.launchSynced();
        // With the data file gone the server answers 500, and the stored catalog is still shown.
        java.nio.file.Files.delete(mApp.data);
        assertEquals("Garden", topLevelRows(AppRun.next(mApp.launch(), MainActivity.class)).get(0));

        // Stopping the server leaves no one to answer, and the stored catalog still opens.
        mApp.stub.stop();
        assertEquals("Garden", topLevelRows(AppRun.next(mApp.launch(), MainActivity.class)).get(0));
    }
}
