package com.brimelin.catalogapp;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.brimelin.catalogapp.adapter.SearchArrayAdapter;
import com.brimelin.catalogapp.model.Category;
import com.brimelin.catalogapp.model.CategoryLocalization;
import com.brimelin.catalogapp.view.ArrayAdapterSearchView;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * An activity representing a list of Categories. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of categories, which when touched,
 * lead to a {@link ProductListActivity} showing the products of that
 * category. On tablets, the activity presents the list of categories and
 * the products side-by-side using two vertical panes.
 */
public class MainActivity extends BaseActivity
{

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;

    private static final String TOOLBAR_TITLE = "toolbar_title";

    private static final String LAST_SELECTED = "last_selected";
    private static final String LAST_SELECTED_SUB = "last_selected_sub";

    private SearchArrayAdapter mSearchAdapter;

    /**
     * Position of the selected category among the top-level ones, or -1 when none is selected. It
     * doesn't change when rows above it expand or collapse. It is saved, restored and compared on
     * every bind to reselect a row after recreation.
     */
    private int selectedItemPosition = -1;
    /**
     * Same rule for the selected subcategory, kept by its category id, where -1 means none.
     * Selecting a top-level category that is not marked as having a selected subcategory resets
     * it to -1.
     */
    private int selectedSubItemId = -1;
    private CategoryAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mTitle;
    private String mLastTitle;
    /**
     * Extra and argument key for the category id passed to ProductListFragment and
     * ProductListActivity. Its value equals the "item_id" key that the search click sends to
     * ProductDetailActivity.
     */
    public static final String CATEGORY_ID = "item_id";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //Set portrait as orientation if set in resources
        if (getResources().getBoolean(R.bool.portrait_only))
        {
            // Requested before setContentView, so the layout is inflated for the locked
            // orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //Inflate main layout
        setContentView(R.layout.activity_main);

        //Detect landscape on tablets
        if (findViewById(R.id.product_list_container) != null)
        {
            // Two-pane mode is known only from the inflated layout, so this check must stay after
            // setContentView. mTitle is assigned only in this mode, so every use of mTitle has to
            // sit behind mTwoPane.
            mTwoPane = true;
        }

        //Setup app bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Show title textview when landscape on tablet
        if (mTwoPane)
        {
            mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            mTitle.setVisibility(View.VISIBLE);
        }

        //Check for saved state
        if (savedInstanceState != null)
        {
            // Title and positions are read here only in two-pane mode. onRestoreInstanceState
            // later restores the positions in either mode.
            if (mTwoPane)
            {
                //Restore title if landscape on tablet and saved title present
                String savedTitle = savedInstanceState.getString(TOOLBAR_TITLE);
                if (savedTitle != null)
                {
                    mLastTitle = savedTitle;
                    mTitle.setText(mLastTitle);
                }
                //Restore selected positions if landscape on tablet
                selectedItemPosition = savedInstanceState.getInt(LAST_SELECTED);
                selectedSubItemId = savedInstanceState.getInt(LAST_SELECTED_SUB);
            }
        }

        //Show empty (placeholder) fragment when landscape on tablet and when no categories are selected
        if (mTwoPane && selectedItemPosition == -1)
        {
            // The placeholder is skipped when a selection was restored. A restored category
            // without subcategories reloads its products when its row is bound.
            EmptyFragment fragment = EmptyFragment.newInstance(1);
            getSupportFragmentManager().beginTransaction().replace(R.id.product_list_container, fragment).commit();
        }

        //Hide application logo
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        //Hide application title/name
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mRecyclerView = (RecyclerView) findViewById(R.id.category_list);
        assert mRecyclerView != null;
        FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        assert mFrameLayout != null;

        // Top-level categories are the rows whose parent_id is -1. If the query fails, mAdapter
        // stays null and the list gets no adapter; the null checks in the state callbacks rely on
        // this.
        try
        {
            //Query the database for the top level categories
            List<Category> categoryList = getHelper().getCategoryDao().queryForEq("parent_id", -1);
            //Sort categories based on order in database
            Collections.sort(categoryList, new Comparator<Category>()
            {
                @Override
                public int compare(Category lhs, Category rhs)
                {
                    // Ascending by ordering, e.g. orderings 3, 1, 2 are listed as 1, 2, 3.
                    return Integer.valueOf(lhs.ordering).compareTo(rhs.ordering);
                }
            });
            mAdapter = new CategoryAdapter(categoryList);
            setupRecyclerView(mRecyclerView);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView)
    {
        recyclerView.setAdapter(mAdapter);
        // Posted so the scroll runs after the list is attached and laid out. No layout manager is
        // set in this class, so the list needs one from its layout.
        recyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                recyclerView.getLayoutManager().scrollToPosition(selectedItemPosition);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        //Save title for landscape on tablet
        outState.putString(TOOLBAR_TITLE, mLastTitle);

        //Save selected items for landscape on tablet
        outState.putInt(LAST_SELECTED, selectedItemPosition);
        // Both selections are saved in every mode. A -1 is saved as is, so after restore it still
        // means nothing is selected.
        outState.putInt(LAST_SELECTED_SUB, selectedSubItemId);

        //Save expanded state of items in RecyclerView
        if (mAdapter != null)
        {
            // Stores which parents are expanded. It is skipped when the category query failed and
            // no adapter exists.
            mAdapter.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Runs after onCreate, so these values replace the ones read there and apply outside
        // two-pane mode too. The adapter built in onCreate must already exist for its expanded
        // state to come back.
        super.onRestoreInstanceState(savedInstanceState);
        //Restore selected items for landscape on tablet
        selectedItemPosition = savedInstanceState.getInt(LAST_SELECTED);
        selectedSubItemId = savedInstanceState.getInt(LAST_SELECTED_SUB);

        //Restore expanded state of items in RecyclerView
        if (mAdapter != null)
        {
            mAdapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final ArrayAdapterSearchView searchView = (ArrayAdapterSearchView) searchItem.getActionView();
        searchView.setIconifiedByDefault(true);
        final MenuItem infoItem = menu.findItem(R.id.action_info);
        //Configure search bar
        try
        {
            // Loads all products once, when the menu is created. If the query fails, the search
            // adapter stays null.
            mSearchAdapter = new SearchArrayAdapter(MainActivity.this, getHelper().getProductDao().queryForAll());
            searchView.setAdapter(mSearchAdapter);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            //Called when user presses enter in search bar -> show filtered products
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Filtering runs only on submit. Typing is left to the default suggestion
                // behaviour.
                mSearchAdapter.getFilter().filter(query);
                mSearchAdapter.notifyDataSetChanged();
                return true;
            }

            //Don't do anything here, use default recommendation behavior instead
            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Returning false lets the SearchView handle text changes itself.
                return false;
            }
        });
        //Called when an adapter item is clicked
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //Start product detail activity for selected item
                Intent i = new Intent(MainActivity.this, ProductDetailActivity.class);
                i.putExtra("item_id", mSearchAdapter.getItem(position).id);
                // Tells ProductDetailActivity that it was opened from search rather than from a
                // product list.
                i.putExtra("from_search", true);
                startActivity(i);
            }
        });
        if (mTwoPane)
        {
            //Set title visibility for landscape on tablet when search bar is opened/closed
            searchView.setOnSearchClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The title is hidden with GONE here. Category selections check for GONE, so
                    // they don't bring the title back while search is open.
                    setTitleVisibility(false, true);
                    infoItem.setVisible(false);
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener()
            {
                @Override
                public boolean onClose()
                {
                    setTitleVisibility(true, true);
                    infoItem.setVisible(true);
                    // Returning false lets the SearchView carry on with its default close handling
                    // after the title is restored.
                    return false;
                }
            });
        }
        else
        {
            //Hide the info button if the search expandview is expanded
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener()
            {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item)
                {
                    infoItem.setVisible(false);
                    // Returning true allows the action view to expand; the collapse callback below
                    // returns true for the same reason.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item)
                {
                    infoItem.setVisible(true);
                    return true;
                }
            });
        }
        //Set the animation for the search bar
        LinearLayout searchBar = (LinearLayout) searchView
                .findViewById(R.id.search_bar);
        // Animates changes to the search bar's children as it opens and closes.
        searchBar.setLayoutTransition(new LayoutTransition());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        //Called when info button in toolbar is clicked
        if (id == R.id.action_info)
        {
            if (mTwoPane)
            {
                //Show info dialog window when landscape on tablet (custom layout defined) with close button that dismisses the dialog
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setView(R.layout.dialog_about)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
                // The positive button exists only after show(), so its colour must be set after
                // that call.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            else
            {
                //Start new activity when portrait on phone or (other) tablet
                Intent i = new Intent(MainActivity.this, InfoActivity.class);
                startActivity(i);
            }
        }
        // The info item is also passed to super, and super's result is returned in every case.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Has an effect only in two-pane mode. GONE on mTitle means the search bar hid it; INVISIBLE
     * means a category state hid it. Search calls always apply, while category calls never change
     * a GONE title.
     */
    private void setTitleVisibility(boolean setVisible, boolean fromSearch)
    {
        if (mTwoPane)
        {
            //When search icon clicked, immediately set the visibility (without animation)
            if (fromSearch)
            {
                // Hiding is immediate, but showing still fades in.
                if (setVisible)
                {
                    //Load animation from XML
                    final Animation fadeIn = AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_in);
                    mTitle.startAnimation(fadeIn);
                    mTitle.setVisibility(View.VISIBLE);
                }
                else
                {
                    mTitle.setVisibility(View.GONE);
                }
            }
            //When selected item click (category selection), animate title (with XML animation) unless hidden by the search bar
            else
            {
                if (setVisible)
                {
                    // Leaves the title hidden while the search bar is open.
                    if (mTitle.getVisibility() != View.GONE)
                    {
                        //Load animation from XML
                        final Animation fadeIn = AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_in);
                        mTitle.startAnimation(fadeIn);
                        mTitle.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (mTitle.getVisibility() != View.GONE)
                    {
                        // INVISIBLE rather than GONE, so a later category selection can show the
                        // title again and search state stays distinguishable.
                        mTitle.setVisibility(View.INVISIBLE);
                    }
                }

            }
        }
    }

    //Main category adapter class
    public class CategoryAdapter extends ExpandableRecyclerAdapter<CategoryAdapter.CategoryViewHolder,
            CategoryAdapter.SubCategoryViewHolder>
    {
        /**
         * Holders currently drawn as selected. Each setSelected(true, ...) first deselects the
         * previous one, so at most one parent and one child are highlighted.
         */
        private CategoryViewHolder selectedItem;
        private SubCategoryViewHolder selectedSubItem;
        private List<Category> mParentItemList;

        public CategoryAdapter(@NonNull List<Category> parentItemList)
        {
            super(parentItemList);
            this.mParentItemList = parentItemList;
        }

        //Create viewholder for main categories and inflate the main category layout
        @Override
        public CategoryViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup)
        {
            View view = LayoutInflater.from(parentViewGroup.getContext())
                    .inflate(R.layout.category_list_item, parentViewGroup, false);
            return new CategoryViewHolder(view);
        }

        //Create viewholder for subcategories and inflate the subcategory layout
        @Override
        public SubCategoryViewHolder onCreateChildViewHolder(ViewGroup childViewGroup)
        {
            View view = LayoutInflater.from(childViewGroup.getContext())
                    .inflate(R.layout.subcategory_list_item, childViewGroup, false);
            return new SubCategoryViewHolder(view);
        }

        //Setup an existing viewholder for a given main category
        @Override
        public void onBindParentViewHolder(final CategoryViewHolder parentViewHolder, final int position, ParentListItem
                parentListItem)
        {
            parentViewHolder.mItem = (Category) parentListItem;
            //Get app language
            String langString = Locale.getDefault().getLanguage();
            //Fallback to default if current language is not supported
            HashMap<String, CategoryLocalization> languages = parentViewHolder.mItem.languages;
            // Falls back to "en" when the device language has no entry. If "en" is missing too,
            // localization is null and the category's own name is shown below. E.g. device
            // language "de" with only "en" and "nl" entries uses "en".
            if (!languages.containsKey(langString))
            {
                langString = "en";
            }
            final CategoryLocalization localization = parentViewHolder.mItem.languages.get(langString);

            //If landscape on tablet and this category is selected, immediately select it (without animation)
            if (mParentItemList.indexOf(parentViewHolder.mItem) == selectedItemPosition)
            {
                // A restored parent with subcategories is reselected with its arrow hidden; the
                // subcategory highlight comes from the child bind.
                if (parentViewHolder.mItem.children.size() > 0)
                {
                    parentViewHolder.setSelected(true, true);
                }
                else
                {
                    // A restored category without subcategories reloads its products. This runs on
                    // every bind of the selected row, so each rebind replaces the product pane
                    // again.
                    parentViewHolder.setSelected(true, false);
                    // Show products of selected main category
                    Bundle arguments = new Bundle();
                    arguments.putInt(CATEGORY_ID, parentViewHolder.mItem.id);
                    ProductListFragment fragment = new ProductListFragment();
                    fragment.setArguments(arguments);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.product_list_container, fragment)
                            .commit();
                }

            }
            else
            {
                // Clears styling that a recycled holder may still carry from the selected row.
                parentViewHolder.setSelected(false, false);
            }

            //Hide the divider between the last item
            if (position != getItemCount() - 1)
            {
                // getItemCount counts expanded children too, so only the last row of the whole
                // list loses its divider.
                parentViewHolder.mDivider.setVisibility(View.VISIBLE);
            }
            else
            {
                parentViewHolder.mDivider.setVisibility(View.GONE);
            }
            //Set main category text
            if (localization == null)
            {
                parentViewHolder.mContentView.setText(parentViewHolder.mItem.name);
            }
            else
            {
                parentViewHolder.mContentView.setText(localization.name);
            }

            //Set category item onclick listener
            parentViewHolder.mView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //Landscape on tablet
                    if (mTwoPane)
                    {
                        //Category collapsed -> expand
                        if (!parentViewHolder.isExpanded())
                        {
                            // The adapter finds the row of this category, wherever it now stands.
                            mAdapter.expandParent(parentViewHolder.mItem);
                            if (parentViewHolder.mItem.children.size() > 0)
                            {
                                // Tapping an already selected parent only expands it; the product
                                // pane is left as is.
                                if (!parentViewHolder.isSelected)
                                {
                                    parentViewHolder.setSelected(true, true);
                                    // Show 'select a subcategory' screen
                                    EmptyFragment fragment = EmptyFragment.newInstance(2);
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                                            .replace(R.id.product_list_container, fragment)
                                            .commit();
                                    if (localization == null)
                                    {
                                        mLastTitle = parentViewHolder.mItem.name;
                                    }
                                    else
                                    {
                                        mLastTitle = localization.name;
                                    }
                                    //Set title for category and animate title
                                    mTitle.setText(mLastTitle);
                                    setTitleVisibility(true, false);
                                }
                            }
                            else
                            {
                                // A category without subcategories closes every expanded parent,
                                // so no subcategory list stays open beside its products.
                                mAdapter.collapseAllParents();
                                // Selecting with subSelected false resets selectedSubItemId
                                // to -1 before the old subcategory highlight is cleared.
                                parentViewHolder.setSelected(true, false);
                                //Make sure no subcategories are selected when this category is selected
                                if (selectedSubItem != null)
                                {
                                    selectedSubItem.setSelected(false);
                                }
                                if (localization == null)
                                {
                                    mLastTitle = parentViewHolder.mItem.name;
                                }
                                else
                                {
                                    mLastTitle = localization.name;
                                }
                                //Set title for category and animate title
                                mTitle.setText(mLastTitle);
                                setTitleVisibility(true, false);
                                //Load products for this category
                                Bundle arguments = new Bundle();
                                arguments.putInt(CATEGORY_ID, parentViewHolder.mItem.id);
                                ProductListFragment fragment = new ProductListFragment();
                                fragment.setArguments(arguments);
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                                        .replace(R.id.product_list_container, fragment)
                                        .commit();
                            }
                        }
                        //Category is expanded -> collapse
                        else
                        {
                            // Collapsing leaves the selection, title and product pane unchanged.
                            mAdapter.collapseParent(parentViewHolder.mItem);
                        }
                    }
                    //Portrait on phone (or tablet)
                    else
                    {
                        //Category has children -> expand or collapse
                        if (parentViewHolder.mItem.children.size() > 0)
                        {
                            // On a single pane, parents with subcategories only toggle; the others
                            // open the product list activity.
                            if (!parentViewHolder.isExpanded())
                            {
                                mAdapter.expandParent(parentViewHolder.mItem);
                            }
                            else
                            {
                                mAdapter.collapseParent(parentViewHolder.mItem);
                            }
                        }
                        //Start the product list activity for the selected items
                        else
                        {
                            final Context context = v.getContext();
                            Intent intent = new Intent(context, ProductListActivity.class);
                            intent.putExtra(CATEGORY_ID, parentViewHolder.mItem.id);
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }

        @Override
        public void onBindChildViewHolder(final SubCategoryViewHolder childViewHolder, final int position, Object childListItem)
        {
            // Same language fallback as for top-level categories.
            childViewHolder.mItem = (Category) childListItem;
            //Get app language
            String langString = Locale.getDefault().getLanguage();
            //Fallback to default if current language is not supported
            HashMap<String, CategoryLocalization> languages = childViewHolder.mItem.languages;
            if (!languages.containsKey(langString))
            {
                langString = "en";
            }
            final CategoryLocalization localization = childViewHolder.mItem.languages.get(langString);
            //Highlight the selected category when landscape on tablet (without animation)
            if (childViewHolder.mItem.id == selectedSubItemId)
            {
                // Runs on every bind, so a recycled holder now at another position is cleared.
                childViewHolder.setSelected(true);
            }
            else
            {
                childViewHolder.setSelected(false);
            }
            //Set subcategory text
            if (localization == null)
            {
                childViewHolder.mContentView.setText(childViewHolder.mItem.name);
            }
            else
            {
                childViewHolder.mContentView.setText(localization.name);
            }

            //Set subcategory item onclick listener
            childViewHolder.mView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //Landscape on tablet
                    if (mTwoPane)
                    {
                        //Make sure no subcategories are selected when one is selected
                        if (selectedSubItem != null)
                        {
                            // The top-level selection is left unchanged, so the parent keeps its
                            // highlight beside the chosen subcategory.
                            selectedSubItem.setSelected(false);
                        }
                        //Set this category as selected
                        childViewHolder.setSelected(true);
                        if (localization == null)
                        {
                            mLastTitle = childViewHolder.mItem.name;
                        }
                        else
                        {
                            mLastTitle = localization.name;
                        }
                        //Animate title
                        mTitle.setText(mLastTitle);
                        setTitleVisibility(true, false);
                        //Load products for this subcategory
                        Bundle arguments = new Bundle();
                        arguments.putInt(CATEGORY_ID, childViewHolder.mItem.id);
                        ProductListFragment fragment = new ProductListFragment();
                        fragment.setArguments(arguments);
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                                .replace(R.id.product_list_container, fragment)
                                .commit();
                    }
                    //Portrait on phone (or tablet)
                    else
                    {
                        //Start product list activity
                        final Context context = v.getContext();
                        Intent intent = new Intent(context, ProductListActivity.class);
                        intent.putExtra(CATEGORY_ID, childViewHolder.mItem.id);
                        context.startActivity(intent);
                    }
                }
            });
        }

        //Custom viewholder for main categories
        class CategoryViewHolder extends ParentViewHolder
        {
            public final View mView;
            public final TextView mContentView;
            private final View mDivider;
            public Category mItem;
            private final ImageView mSelector;
            private final ImageView mArrow;
            public boolean isSelected = false;

            public CategoryViewHolder(View itemView)
            {
                super(itemView);
                mView = itemView;
                mSelector = (ImageView) itemView.findViewById(R.id.selector);
                mContentView = (TextView) itemView.findViewById(R.id.content);
                mArrow = (ImageView) itemView.findViewById(R.id.arrow);
                mDivider = itemView.findViewById(R.id.divider);
            }

            /**
             * Does nothing outside two-pane mode. When selecting, the previous parent is
             * deselected first. subSelected true hides this row's arrow because a subcategory is
             * the one selected.
             */
            public void setSelected(boolean selected, boolean subSelected)
            {
                if (mTwoPane)
                {
                    if (selected)
                    {
                        if (selectedItem != null)
                        {
                            selectedItem.setSelected(false, false);
                        }
                        mContentView.setTextColor(getResources().getColor(R.color.colorSelectedCategoryText));
                        mContentView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/default.ttf"), Typeface.BOLD);
                        mSelector.setVisibility(View.VISIBLE);
                        if (subSelected)
                        {
                            mArrow.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            mArrow.setVisibility(View.VISIBLE);
                            // A parent selected without a subcategory clears the saved subcategory
                            // id.
                            selectedSubItemId = -1;
                        }
                        // A selected category without subcategories is disabled, so tapping it
                        // again doesn't reload its products. A parent with subcategories stays
                        // clickable so it can still expand and collapse.
                        if (mItem.children.size() > 0)
                        {
                            mView.setClickable(true);
                            mView.setEnabled(true);
                        }
                        else
                        {
                            mView.setClickable(false);
                            mView.setEnabled(false);
                        }
                        selectedItem = this;
                        // This is the value onSaveInstanceState stores and onBindParentViewHolder
                        // compares against.
                        selectedItemPosition = mParentItemList.indexOf(mItem);
                        isSelected = true;
                    }
                    else
                    {
                        mContentView.setTextColor(getResources().getColor(R.color.colorCategoryListText));
                        mContentView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/default.ttf"), Typeface.NORMAL);
                        mSelector.setVisibility(View.INVISIBLE);
                        mArrow.setVisibility(View.INVISIBLE);
                        mView.setClickable(true);
                        mView.setEnabled(true);
                        isSelected = false;
                    }
                }
            }
        }

        //Custom viewholder for subcategories
        class SubCategoryViewHolder extends ChildViewHolder
        {
            public final View mView;
            public final TextView mContentView;
            public Category mItem;
            private final ImageView mSelector;
            private final ImageView mArrow;
            public boolean isSelected = false;

            public SubCategoryViewHolder(View itemView)
            {
                super(itemView);
                mView = itemView;
                mSelector = (ImageView) itemView.findViewById(R.id.selector);
                mContentView = (TextView) itemView.findViewById(R.id.content);
                mArrow = (ImageView) itemView.findViewById(R.id.arrow);
            }

            /**
             * Does nothing outside two-pane mode. When selecting, the previous subcategory is
             * deselected first.
             */
            public void setSelected(boolean selected)
            {
                if (mTwoPane)
                {
                    if (selected)
                    {
                        if (selectedSubItem != null)
                        {
                            selectedSubItem.setSelected(false);
                        }
                        mContentView.setTextColor(getResources().getColor(R.color.colorSelectedCategoryText));
                        mContentView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/default.ttf"), Typeface.BOLD);
                        mSelector.setVisibility(View.VISIBLE);
                        mArrow.setVisibility(View.VISIBLE);
                        // Disabled while selected, so a second tap doesn't reload the same
                        // products.
                        mView.setClickable(false);
                        mView.setEnabled(false);
                        selectedSubItem = this;
                        selectedSubItemId = mItem.id;
                        isSelected = true;
                    }
                    else
                    {
                        mContentView.setTextColor(getResources().getColor(R.color.colorCategoryListText));
                        mContentView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/default.ttf"), Typeface.NORMAL);
                        mSelector.setVisibility(View.INVISIBLE);
                        mArrow.setVisibility(View.INVISIBLE);
                        mView.setClickable(true);
                        mView.setEnabled(true);
                        isSelected = false;
                    }
                }
            }
        }


    }
}
