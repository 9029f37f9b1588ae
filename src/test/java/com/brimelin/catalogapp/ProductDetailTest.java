/*
 * Robolectric tests of the product detail screen, reached by tapping Kitchen, then Pans, then one
 * cell of the product grid. Each test opens the screen through openPansProduct and reads the
 * visible pager page through page. The tests check the page counter, the selected product's texts,
 * paging, closing and image zoom. They also check how a page lays out colour swatches, zoom hints
 * and detail bullets when a product has many, few or no colours and details.
 */
package com.brimelin.catalogapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tall h1500dp qualifier gives RecyclerView room to lay out every grid cell, so
 * getChildAt(index) reaches the cell being tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ProductDetailTest {

    @Rule
    public final AppRun mApp = new AppRun();

    /** The Pans grid, after tapping its product at index. */
    private ProductDetailActivity openPansProduct(int index) throws Exception {
        // The taps must come in this order, because Pans only appears in the list once its parent
        // Kitchen has been tapped open.
        MainActivity main = mApp.launchSynced();
        RecyclerView categories = (RecyclerView) main.findViewById(R.id.category_list);
        AppRun.tap(categories, "Kitchen");
        AppRun.tap(categories, "Pans");
        ProductListActivity grid = AppRun.next(main, ProductListActivity.class);
        ((RecyclerView) grid.findViewById(R.id.category_content)).getChildAt(index)
                .findViewById(R.id.product_container).performClick();
        // next is expected to hand back the detail activity started by the grid cell's click.
        return AppRun.next(grid, ProductDetailActivity.class);
    }

    /**
     * ViewPager has no getter for its current fragment. Asking the adapter to instantiateItem at
     * the current position yields the fragment of the page on screen, and the cast requires the
     * adapter to return fragments.
     */
    private static View page(ProductDetailActivity detail) {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    @Test
    public void tappingTheThirdProductOpensThePagerOnIt() throws Exception {
        // Index 2 is the third cell. Positions are 0-based and the label is 1-based, and Pans
        // holds four products, so the counter reads 3/4.
        ProductDetailActivity detail = openPansProduct(2);
        assertEquals("3/4", AppRun.text(detail.getWindow().getDecorView(), R.id.page_number));
        assertEquals("Pans", AppRun.text(detail.getWindow().getDecorView(), R.id.category_title));
        View page = page(detail);
        assertEquals("Stock pot", AppRun.text(page, R.id.product_detail_text_name));
        assertEquals("A pot for soup.", AppRun.text(page, R.id.product_detail_text_description));
        assertEquals("Box of 1", AppRun.text(page, R.id.product_detail_text_packaging));
        assertEquals("Ships in 5 days", AppRun.text(page, R.id.product_detail_text_shipping));
        assertEquals("KP-103", AppRun.text(page, R.id.product_detail_text_reference));

        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(3);
        // The page change is applied asynchronously, so the test settles before reading.
        // page(detail) is then called again because the earlier view belongs to position 2.
        AppRun.settle();
        assertEquals("4/4", AppRun.text(detail.getWindow().getDecorView(), R.id.page_number));
        assertEquals("Grill pan", AppRun.text(page(detail), R.id.product_detail_text_name));

        // The close button is expected to finish the activity rather than open another screen.
        detail.findViewById(R.id.button_close).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void tappingTheImageZoomsIt() throws Exception {
        // Product 0 of Pans is the one whose id, 101, the zoom screen receives as item_id. The -1
        // default in getIntExtra makes a missing extra fail the assertion.
        ProductDetailActivity detail = openPansProduct(0);
        page(detail).findViewById(R.id.image_parent).performClick();
        ImageZoomActivity zoom = AppRun.next(detail, ImageZoomActivity.class);
        assertEquals(101, zoom.getIntent().getIntExtra("item_id", -1));
        ImageView image = (ImageView) zoom.findViewById(R.id.zoom_image);
        assertNotNull(image.getDrawable());
        // Robolectric's drawable shadow records the resource a drawable came from, which shows
        // that the zoom view uses the placeholder image.
        assertEquals(R.drawable.placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
        zoom.onBackPressed();
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void pagesShowUpToSixSwatchesAndHideWhatIsMissing() throws Exception {
        ProductDetailActivity detail = openPansProduct(0);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);

        // 8 colours, 2 details
        View page = page(detail);
        // The product has eight colours, but only six swatches are added.
        assertEquals(6, ((LinearLayout) page.findViewById(R.id.available_colors)).getChildCount());
        // With any swatch present, the hint variant that sits beside the colours is the one shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.zoom_hint_with_colors).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.zoom_hint_no_colors).getVisibility());
        LinearLayout details = (LinearLayout) page.findViewById(R.id.product_detail_details_container);
        // Two details give two bullet rows, and row 1 carries the second detail's text.
        assertEquals(2, details.getChildCount());
        assertEquals("Induction ready", AppRun.text(details.getChildAt(1), R.id.bullet_item_detail));

        // a bad colour and a good one, no details
        pager.setCurrentItem(1);
        AppRun.settle();
        page = page(detail);
        // Of the two colours only the valid one becomes a swatch, so the count is 1 rather than 2.
        assertEquals(1, ((LinearLayout) page.findViewById(R.id.available_colors)).getChildCount());
        assertEquals(View.GONE, page.findViewById(R.id.product_detail_details_container).getVisibility());
        // With no details, both the details container and divider2 are hidden.
        assertEquals(View.GONE, page.findViewById(R.id.divider2).getVisibility());

        // no colours, an empty first detail
        pager.setCurrentItem(2);
        AppRun.settle();
        page = page(detail);
        // With no colours, the whole colour container goes, and the zoom hints swap.
        assertEquals(View.GONE, page.findViewById(R.id.available_colors_container).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.zoom_hint_no_colors).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.zoom_hint_with_colors).getVisibility());
        // An empty first detail still leaves the details container hidden.
        assertEquals(View.GONE, page.findViewById(R.id.product_detail_details_container).getVisibility());
    }
}
