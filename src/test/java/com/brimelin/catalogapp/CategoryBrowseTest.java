/*
 * Checks browsing MainActivity's category list and the product grid it opens, each test starting
 * from a fresh install synced with the sample catalog through AppRun. Rows are read from the
 * RecyclerView's laid-out children, so the h1500dp qualifier gives a screen tall enough for every
 * row to be a child. Recreating the activity checks that open parents stay open, and changing the
 * default locale checks which localized names the rows show.
 */
package com.brimelin.catalogapp;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimelin.catalogapp.model.Category;
import com.brimelin.catalogapp.view.TypeFaceSpan;
import com.j256.ormlite.table.TableUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class CategoryBrowseTest {

    @Rule
    public final AppRun mApp = new AppRun();

    @After
    public void tearDown() {
        // Locale.setDefault is JVM-wide, so it is put back for the tests that follow in the same
        // process.
        Locale.setDefault(Locale.ENGLISH);
    }

    private static RecyclerView list(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.category_list);
    }

    @Test
    public void categoriesListInOrderAndExpandAndCollapse() throws Exception {
        MainActivity main = mApp.launchSynced();
        AppRun.tap(list(main), "Garden");
        // Garden has one subcategory, shown directly beneath it.
        assertEquals(Arrays.asList("Garden", "Garden tools", "Kitchen", "Lighting", "Seasonal"), AppRun.rows(list(main)));

        // rows bound while Garden is open stand at other positions than their categories' indexes
        AppRun.current.recreate();
        main = (MainActivity) AppRun.current.get();
        // Garden is still open after recreation, so Kitchen's children appear alongside Garden
        // tools.
        AppRun.tap(list(main), "Kitchen");
        assertEquals(Arrays.asList("Garden", "Garden tools", "Kitchen", "Pans", "Knives", "Lighting", "Seasonal"),
                AppRun.rows(list(main)));
        // Tapping an open parent collapses it; closing both returns the four top-level rows.
        AppRun.tap(list(main), "Kitchen");
        AppRun.tap(list(main), "Garden");
        assertEquals(Arrays.asList("Garden", "Kitchen", "Lighting", "Seasonal"), AppRun.rows(list(main)));
    }

    @Test
    public void namesFallBackToEnglishThenToTheCategoryName() throws Exception {
        Locale.setDefault(new Locale("nl"));
        MainActivity main = mApp.launchSynced();
        // Lighting keeps its English text under the Dutch locale.
        assertEquals(Arrays.asList("Tuin", "Keuken", "Lighting", "Seizoen"), AppRun.rows(list(main)));
        AppRun.tap(list(main), "Keuken");
        assertEquals(Arrays.asList("Tuin", "Keuken", "Pannen", "Messen", "Lighting", "Seizoen"), AppRun.rows(list(main)));

        Locale.setDefault(Locale.ENGLISH);
        // Recreation rebinds the rows in English, while Kitchen stays expanded.
        AppRun.current.recreate();
        assertEquals(Arrays.asList("Garden", "Kitchen", "Pans", "Knives", "Lighting", "Seasonal"),
                AppRun.rows(list((MainActivity) AppRun.current.get())));
    }

    @Test
    public void tappingASubcategoryOpensItsProductGrid() throws Exception {
        MainActivity main = mApp.launchSynced();
        AppRun.tap(list(main), "Kitchen");
        AppRun.tap(list(main), "Pans");
        ProductListActivity products = AppRun.next(main, ProductListActivity.class);

        CharSequence title = products.getSupportActionBar().getTitle();
        assertEquals("Pans", title.toString());
        // The title is the category's name with a single font span over it, not plain text.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), TypeFaceSpan.class).length);
        RecyclerView grid = (RecyclerView) products.findViewById(R.id.category_content);
        // Pans has four products, all laid out on the tall screen.
        assertEquals(4, grid.getChildCount());
        assertEquals("Frying pan", AppRun.text(grid.getChildAt(0), R.id.product_detail_text_name));
        assertEquals("A pot for soup.", AppRun.text(grid.getChildAt(2), R.id.product_detail_text_description));
    }

    @Test
    public void gridRowsShowAtMostThreeSwatchesAndCycleTheirBackground() throws Exception {
        MainActivity main = mApp.launchSynced();
        AppRun.tap(list(main), "Kitchen");
        AppRun.tap(list(main), "Pans");
        RecyclerView grid = (RecyclerView) AppRun.next(main, ProductListActivity.class).findViewById(R.id.category_content);

        // 8 colours: the first three; a bad colour and a good one: the good one; none: hidden
        assertEquals(3, swatches(grid.getChildAt(0)).getChildCount());
        assertEquals(1, swatches(grid.getChildAt(1)).getChildCount());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.available_colors_container).getVisibility());
        // Backgrounds cycle with period three, so the fourth row repeats the first row's dark
        // colour.
        int[] colours = {R.color.colorGridDark, R.color.colorGridMedium, R.color.colorGridLight, R.color.colorGridDark};
        for (int i = 0; i < 4; i++) {
            ColorDrawable background = (ColorDrawable) grid.getChildAt(i).findViewById(R.id.text_container).getBackground();
            assertEquals(grid.getResources().getColor(colours[i]), background.getColor());
        }
    }

    private static LinearLayout swatches(View row) {
        return (LinearLayout) row.findViewById(R.id.available_colors);
    }

    @Test
    public void aCategoryWithoutProductsShowsTheEmptyScreen() throws Exception {
        MainActivity main = mApp.launchSynced();
        AppRun.tap(list(main), "Seasonal");
        ProductListActivity products = AppRun.next(main, ProductListActivity.class);
        assertEquals(products.getString(R.string.no_products),
                ((TextView) products.findViewById(R.id.empty_message)).getText().toString());

        // the category can't be read: the empty screen, without a title
        TableUtils.dropTable(main.getHelper().getConnectionSource(), Category.class, false);
        AppRun.tap(list(main), "Lighting");
        products = AppRun.next(main, ProductListActivity.class);
        assertEquals(products.getString(R.string.no_products),
                ((TextView) products.findViewById(R.id.empty_message)).getText().toString());
    }
}
