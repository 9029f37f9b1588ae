/*
 * Shows the products of one category, or a single product, as horizontally swipeable detail pages.
 * onCreate reads the launching intent's extras, loads the selected product and, in category mode,
 * every product of its category through the helper's DAOs. It hands that list to a fragment-state
 * pager adapter that builds one ProductDetailFragment per product from its id. A page-change
 * listener and the starting index keep an "n/total" label in step. Window insets reaching the
 * pager are passed on to each page.
 */
package com.brimelin.catalogapp;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.WindowInsetsCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brimelin.catalogapp.model.Category;
import com.brimelin.catalogapp.model.Product;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Must implement OnFragmentInteractionListener, because ProductDetailFragment.onAttach throws a
 * RuntimeException for any host that does not.
 */
public class ProductDetailActivity extends BaseActivity implements
        ProductDetailFragment.OnFragmentInteractionListener {

    /**
     * The pager widget, which handles animation and allows swiping horizontally
     * to access previous and next products.
     */
    private ViewPager mViewPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private ScreenSlidePagerAdapter mPagerAdapter;

    private Category mCategory;
    private int mCategoryId;
    private Product mProduct;
    /**
     * Zero-based page to open first, or -1 when the intent has no "product_index" extra, which
     * leaves the pager on page 0.
     */
    private int mIndex;
    private int mItemId;
    private boolean mFromSearch;
    /**
     * Pages in display order: pager position i shows element i.
     */
    private List<Product> mProductList;

    private TextView mCategoryTitle;
    private TextView mPageNumber;

    private ImageButton mCloseButton;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fades in on entry; onPause sets the same pair for the exit.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Devices whose resources set portrait_only are locked to portrait before the layout is
        // inflated.
        if(getResources().getBoolean(R.bool.portrait_only)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_product_detail);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Lets pages draw into the pager's padding instead of being clipped at it.
        mViewPager.setClipToPadding(false);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based and the label is one-based, so selecting position 2 of
                // 12 shows "3/12".
                updatePageNumber(position+1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mCategoryTitle = (TextView) findViewById(R.id.category_title);
        mPageNumber = (TextView) findViewById(R.id.page_number);

        // Each missing extra falls back to false or -1, and -1 is the sentinel tested below.
        mFromSearch = getIntent().getBooleanExtra("from_search", false);
        mItemId = getIntent().getIntExtra("item_id", -1);
        mCategoryId = getIntent().getIntExtra("cat_id", -1);
        mIndex = getIntent().getIntExtra("product_index", -1);

        try {
            mProduct = getHelper().getProductDao().queryForId(mItemId);

            // With a category given and not coming from search, page through all products of that category;
            // otherwise show only the selected product
            if(mCategoryId != -1 && !mFromSearch) {
                mCategory = getHelper().getCategoryDao().queryForId(mCategoryId);
                mProductList = getHelper().getProductsForCategory(mCategory);
            } else {
                mProductList = new ArrayList<>();
                mProductList.add(mProduct);
            }

            // The adapter shares this same list object, so the page count equals
            // mProductList.size().
            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), mProductList);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Set the adapter
        mViewPager.setAdapter(mPagerAdapter);

        // Set explicitly because selecting the page the pager is already on (index 0) does not
        // fire onPageSelected, so the label would stay empty.
        if(mIndex != -1) {
            mViewPager.setCurrentItem(mIndex);
            updatePageNumber(mIndex+1);
        }

        // mCategory is only loaded in category mode, so a search-launched screen keeps the
        // layout's default title.
        if(mCategory != null) {
            if(mCategoryTitle != null) {
                mCategoryTitle.setText(mCategory.name);
            }
        }


        // The pager first applies the insets to itself; whatever is left is handed to every page
        // so each can pad for the system bars. Each child gets the same remaining insets, and the
        // result counts as consumed if any one child consumed them.
        ViewCompat.setOnApplyWindowInsetsListener(mViewPager, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                WindowInsetsCompat resultInsets = ViewCompat.onApplyWindowInsets(v, insets);

                if (!resultInsets.isConsumed()) {
                    boolean consumed = false;
                    int count = mViewPager.getChildCount();
                    for (int i = 0; i < count; i++) {
                        WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(mViewPager.getChildAt(i), resultInsets);
                        if (childInsets.isConsumed()) consumed = true;
                    }

                    if (consumed) {
                        resultInsets = resultInsets.consumeSystemWindowInsets();
                    }
                }

                return resultInsets;
            }
        });

        mCloseButton = (ImageButton) findViewById(R.id.button_close);

        if(mCloseButton != null) {
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the reverse activity transition where the platform supports it,
                    // otherwise just finishes.
                    ActivityCompat.finishAfterTransition(ProductDetailActivity.this);
                }
            });
        }

    }

    /**
     * Builds "current/total" from the adapter's count, e.g. page 1 of 5 gives "1/5".
     */
    private void updatePageNumber(int pageNumber) {
        if(mPageNumber != null) {
            mPageNumber.setText(pageNumber + "/" + mPagerAdapter.getCount());
        }
    }


    /**
     * A pager adapter that shows one {@link ProductDetailFragment} per product in the list,
     * in sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        private List<Product> mProductList;

        public ScreenSlidePagerAdapter(FragmentManager fm, List<Product> list) {
            super(fm);
            mProductList = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Only the id is passed; the fragment queries the product itself, so its arguments
            // stay a single int that survives state restore.
            return ProductDetailFragment.newInstance(mProductList.get(position).id);
        }

        @Override
        public int getCount() {
            return mProductList.size();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Applying the fade here makes leaving the screen use the same animation as entering it.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * Empty; present only to satisfy the fragment's listener contract.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
