/*
 * Robolectric tests of product search. One test drives the toolbar SearchView from typing to
 * opening the picked product; the other calls the SearchArrayAdapter's filter directly on three
 * hand-made products. Filtering runs asynchronously, so both wait for a published count before
 * reading the adapter. The last part calls performFiltering and publishResults in a chosen order,
 * to show that the adapter takes the results that are published.
 */
package com.brimelin.catalogapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Filter;
import android.widget.ListView;

import com.brimelin.catalogapp.adapter.SearchArrayAdapter;
import com.brimelin.catalogapp.model.Product;
import com.brimelin.catalogapp.model.ProductLocalization;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    @Rule
    public final AppRun mApp = new AppRun();

    /** The suggestion list that shows under the search field. */
    private static ListView suggestionList(SearchView.SearchAutoComplete field) {
        // Filtering and showing the popup post work to the main looper, so it is settled first.
        // The dropdown list is read from the application shadow's latest popup window, because the
        // text field does not expose it.
        AppRun.settle();
        assertTrue(field.isPopupShowing());
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static List<String> suggestions(SearchView.SearchAutoComplete field) {
        return AppRun.texts(suggestionList(field), R.id.search_name);
    }

    @Test
    public void searchSuggestsFiltersAndOpensThePickedProduct() throws Exception {
        MainActivity main = mApp.launchSynced();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        MenuItem info = toolbar.getMenu().findItem(R.id.action_info);
        // The search item is expanded through its menu action. The info item is expected to hide
        // while search is open and to return when it collapses.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        AppRun.settle();
        assertFalse(info.isVisible());

        SearchView searchView = (SearchView) search.getActionView();
        SearchView.SearchAutoComplete field = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        // Capital letters still match "Desk lamp", so matching ignores case. waitFor polls until
        // the background filter has published one result.
        field.setText("LAMP");
        AppRun.waitFor(() -> field.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Desk lamp"), suggestions(field));

        // kp-10 matches references rather than names (the stock pot's is KP-103). It yields the
        // four Pans products in their grid order.
        searchView.setQuery("kp-10", true);
        AppRun.waitFor(() -> field.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("Frying pan", "Sauce pan", "Stock pot", "Grill pan"), suggestions(field));

        ListView list = suggestionList(field);
        // Position 3 is Grill pan. Its detail pager holds only that one product, id 104, not the
        // rest of its category.
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        ProductDetailActivity detail = AppRun.next(main, ProductDetailActivity.class);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(104, detail.getIntent().getIntExtra("item_id", -1));

        search.collapseActionView();
        assertTrue(info.isVisible());
    }
    /**
     * Builds a product with only an English localization, since the adapter and the assertions
     * read names through the "en" key.
     */
    private static Product product(String reference, String name) {
        Product product = new Product();
        product.reference = reference;
        ProductLocalization localization = new ProductLocalization();
        localization.name = name;
        product.languages.put("en", localization);
        return product;
    }

    /**
     * filter runs asynchronously and reports through the listener. published starts at -1 so that
     * a count of 0 still ends the wait, and the one-element array lets the lambda write it. The
     * adapter's count is what gets returned.
     */
    private static int filter(Filter filter, String query, SearchArrayAdapter adapter) {
        final int[] published = {-1};
        filter.filter(query, count -> published[0] = count);
        AppRun.waitFor(() -> published[0] >= 0);
        return adapter.getCount();
    }

    @Test
    public void theFilterIgnoresCaseAndAlwaysStartsFromEveryProduct() {
        List<Product> products = new ArrayList<>();
        products.add(product("AB-1", "Red chair"));
        products.add(product("AB-2", "Blue chair"));
        products.add(product("CD-3", "Red table"));
        SearchArrayAdapter adapter = new SearchArrayAdapter(RuntimeEnvironment.getApplication(), products);
        Filter filter = adapter.getFilter();

        // "RED" matches both red products whatever the case, and position 1 being Red table shows
        // that input order is kept.
        assertEquals(2, filter(filter, "RED", adapter));
        assertEquals("Red table", ((Product) adapter.getItem(1)).languages.get("en").name);
        // "cd-" matches only by reference, against CD-3.
        assertEquals(1, filter(filter, "cd-", adapter));
        assertEquals(0, filter(filter, "sofa", adapter));
        // After "sofa" left nothing, an empty query gives all three, so each pass starts from the
        // full list rather than from the last result.
        assertEquals(3, filter(filter, "", adapter));
        // Surrounding spaces are ignored, so "  CHAIR " finds both chairs.
        assertEquals(2, filter(filter, "  CHAIR ", adapter));

        // a pass that runs while the one before waits to be published leaves that one's results
        ProductFilter productFilter = (ProductFilter) filter;
        // Both passes run on the test thread. The blue pass finishes before red is published, yet
        // the adapter holds red's two items.
        var red = productFilter.performFiltering("red");
        productFilter.performFiltering("blue");
        productFilter.publishResults("red", red);
        assertEquals(2, adapter.getCount());
    }
}
