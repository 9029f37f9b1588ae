/*
 * Robolectric tests of the wide landscape layout, where the category list and a product pane share
 * MainActivity. The helpers always read the activity from AppRun.current, so they still work after
 * recreate swaps the instance. Tapping a category expands its children inline and collapses the
 * rest, highlighted rows mark the path to the choice, and the right pane shows either a prompt or
 * product names. Tests check that selection, toolbar title and pane follow taps, survive
 * recreation and stay with their category when rows above collapse. They also check that open
 * search hides the title.
 */
package com.brimelin.catalogapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The wide landscape qualifiers select the layout that holds both panes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h900dp-land")
public class TwoPaneTest {

    @Rule
    public final AppRun mApp = new AppRun();

    private static MainActivity main() {
        return (MainActivity) AppRun.current.get();
    }

    private static RecyclerView list() {
        return (RecyclerView) main().findViewById(R.id.category_list);
    }

    private static void tap(String text) {
        AppRun.tap(list(), text);
    }

    private static TextView title() {
        return (TextView) main().findViewById(R.id.toolbar_title);
    }

    /** The highlighted rows. */
    private static List<String> selected() {
        // Row i is read from child i. This holds only while the whole list is laid out from its
        // first row.
        List<String> rows = AppRun.rows(list());
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            if (list().getChildAt(i).findViewById(R.id.selector).getVisibility() == View.VISIBLE) {
                selected.add(rows.get(i));
            }
        }
        return selected;
    }

    /** What the right pane shows: its message, or its product names. */
    private static List<String> pane() {
        View pane = main().findViewById(R.id.product_list_container);
        TextView message = (TextView) pane.findViewById(R.id.empty_message);
        // The pane shows either a prompt message or a product grid; when empty_message is absent,
        // the grid's names are read instead.
        if (message != null) {
            return Arrays.asList(message.getText().toString());
        }
        return AppRun.texts((RecyclerView) pane.findViewById(R.id.category_content), R.id.product_detail_text_name);
    }

    @Test
    public void categoriesAndProductsShowSideBySide() throws Exception {
        mApp.launchSynced();
        // The two-pane layout is expected not to force portrait.
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main().getRequestedOrientation());
        assertEquals(View.VISIBLE, title().getVisibility());
        assertEquals(Arrays.asList(main().getString(R.string.choose_category)), pane());

        tap("Kitchen");
        // Tapping Kitchen inserts its children, Pans and Knives, right below it.
        assertEquals(Arrays.asList("Garden", "Kitchen", "Pans", "Knives", "Lighting", "Seasonal"), AppRun.rows(list()));
        assertEquals(Arrays.asList("Kitchen"), selected());
        // Kitchen has children, so the pane asks for a subcategory instead of listing products.
        assertEquals(Arrays.asList(main().getString(R.string.choose_subcategory)), pane());
        assertEquals("Kitchen", title().getText().toString());

        tap("Pans");
        // Both the parent and the chosen child are highlighted.
        assertEquals(Arrays.asList("Kitchen", "Pans"), selected());
        assertEquals(Arrays.asList("Frying pan", "Sauce pan", "Stock pot", "Grill pan"), pane());
        assertEquals("Pans", title().getText().toString());

        tap("Lighting");
        // Lighting collapses Kitchen. Since Lighting has no children, its products show at once.
        assertEquals(Arrays.asList("Garden", "Kitchen", "Lighting", "Seasonal"), AppRun.rows(list()));
        assertEquals(Arrays.asList("Lighting"), selected());
        assertEquals(Arrays.asList("Desk lamp"), pane());
        assertEquals("Lighting", title().getText().toString());
    }
    @Test
    public void theSelectionStaysWithItsCategoryWhenRowsAboveItCollapse() throws Exception {
        mApp.launchSynced();
        // Knives is chosen, and a second tap collapses Kitchen. The final Garden tap expands rows
        // above Kitchen, shifting its position; after recreation the highlight and Knives' product
        // must still follow Kitchen rather than the old row index.
        tap("Garden");
        tap("Kitchen");
        tap("Knives");
        tap("Kitchen");
        tap("Garden");
        recreate();
        assertEquals(Arrays.asList("Kitchen"), selected());
        assertEquals(Arrays.asList("No product name"), pane());
        tap("Kitchen");
        // Expanding Kitchen again shows Knives highlighted under it.
        assertEquals(Arrays.asList("Kitchen", "Knives"), selected());
    }

    private static void recreate() {
        // recreate builds a new activity instance, and settle lets it finish restoring state
        // before it is read.
        AppRun.current.recreate();
        AppRun.settle();
    }

    private static void tapShown(View button) {
        AppRun.settle();
        // Asserting isShown first keeps a click on a hidden button from passing unnoticed.
        assertTrue(button.isShown());
        button.performClick();
    }

    @Test
    public void selectionAndTitleSurviveRecreationAndSearchHidesTheTitle() throws Exception {
        mApp.launchSynced();
        tap("Kitchen");
        tap("Pans");
        recreate();
        assertEquals("Pans", title().getText().toString());
        assertEquals(Arrays.asList("Kitchen", "Pans"), selected());
        assertEquals(Arrays.asList("Frying pan", "Sauce pan", "Stock pot", "Grill pan"), pane());

        tap("Lighting");
        recreate();
        assertEquals("Lighting", title().getText().toString());
        assertEquals(Arrays.asList("Lighting"), selected());
        assertEquals(Arrays.asList("Desk lamp"), pane());

        SearchView search = (SearchView) ((Toolbar) main().findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        tapShown(search.findViewById(R.id.search_button));
        // Opening search hides the title, and a category tap while it is open keeps it hidden.
        assertEquals(View.GONE, title().getVisibility());
        tap("Garden");
        assertEquals(View.GONE, title().getVisibility());
        tapShown(search.findViewById(R.id.search_close_btn));
        // Closing search brings the title back with the category chosen in the meantime.
        assertEquals(View.VISIBLE, title().getVisibility());
        assertEquals("Garden", title().getText().toString());
    }
}
