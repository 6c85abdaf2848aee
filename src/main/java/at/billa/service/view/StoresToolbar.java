/*
 * Links a StoresFragment's store list to toolbar search. Typing filters the stores by substring
 * and sends the result to the fragment, closing the search restores the full list, opening it
 * hides the fragment's filter view, and the overflow menu opens that filter view. The listener and
 * closeAction both read mStores, so setStores changes the list that later filtering and closing
 * use.
 */
package at.billa.service.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;

import at.billa.service.activity.NavigationContainer;
import at.billa.service.fragment.store.StoresFragment;
import at.billa.service.importer.store.model.Store;

import bg.billa.app.R;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.util.ui.ViewUtils;

/**
 * Puts the stores title, overflow menu and search into the activity toolbar, but only when the
 * activity is a NavigationContainer. Otherwise (the store finder screen of the other versions)
 * there is no search: searchHandler stays null, setQuery does nothing and getQuery gives null.
 */
public class StoresToolbar
{

    //region Members

    private Activity mActivity;
    private ImageView mMenuButton;
    private TextView mTitleView;
    private StoresFragment mFragment;
    private List<Store> mStores;
    /**
     * Filters on each text change, so no separate submit handling is needed.
     */
    private SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextSubmit(String s)
        {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s)
        {
            List<Store> filteredStores = new ArrayList<>();
            for (Store store : mStores)
            {
                // Case-insensitive substring match on street, zip, city, or zip and city together.
                // Example: for zip "1000" and city "Sofia", the query "1000 so" matches only
                // through "1000 sofia". An empty query matches every store, because contains("")
                // is true.
                String wholeAddress = store.getZipCode() + " " + store.getCity();
                if (store.getStreet().toLowerCase().contains(s.toLowerCase())
                    || store.getZipCode().toLowerCase().contains(s.toLowerCase())
                    || store.getCity().toLowerCase().contains(s.toLowerCase())
                    || wholeAddress.toLowerCase().contains(s.toLowerCase()))
                {
                    filteredStores.add(store);
                }
            }
            // A new list is sent each time; mStores itself is never changed by filtering.
            mFragment.updateStoresViews(filteredStores);
            return false;
        }
    };
    private SearchHandler searchHandler;
    /**
     * Used both for the search button and for focus gain, so either way of opening the search
     * hides the filter view.
     */
    private Runnable searchButtonAction = new Runnable()
    {
        @Override
        public void run()
        {
            if (mFragment != null)
            {
                mFragment.hideFilterView();
            }
        }
    };
    /**
     * Closing the search puts back the unfiltered list.
     */
    private Runnable closeAction = new Runnable()
    {
        @Override
        public void run()
        {
            if (mFragment != null)
            {
                mFragment.updateStoresViews(mStores);
            }
        }
    };
    //endregion

    public StoresToolbar(StoresFragment fragment, List<Store> stores)
    {
        // The fragment must be attached: with a null activity the instanceof check fails and no
        // toolbar part is set up.
        mActivity = fragment.getActivity();
        mStores = stores;
        mFragment = fragment;
        setupToolbar();
    }

    public void setStores(List<Store> stores)
    {
        // Only the source list changes; what the fragment shows updates on the next text change or
        // close.
        mStores = stores;
    }

    private void setupToolbar()
    {
        if (mActivity instanceof NavigationContainer)
        {
            NavigationContainer container = (NavigationContainer) mActivity;
            setupTitle(mActivity, container);
            setupMenu(mActivity, container);
            setupSearchBar(container);
        }
    }

    private void setupSearchBar(final NavigationContainer container)
    {
        // Relies on setupTitle having run first, so the handler gets the title view to hide while
        // the search is open.
        searchHandler = new SearchHandler(container.getToolbar(), mTitleView);
        searchHandler.setBarVisibility(View.VISIBLE);
        searchHandler.setCloseAction(closeAction);
        searchHandler.setSearchButtonAction(searchButtonAction);
        searchHandler.setSearchAutoCompleteAction(searchButtonAction);
        searchHandler.setListener(listener);
    }

    public void setQuery(String query)
    {
        if (searchHandler != null)
        {
            searchHandler.setQuery(query);
        }
    }

    public String getQuery()
    {
        return searchHandler == null ? null : searchHandler.getQuery();
    }

    private void setupTitle(Activity activity, final NavigationContainer container)
    {
        // An existing title in the toolbar is reused; otherwise toolbar_stores is inflated into
        // the custom content area. setupMenu runs the same lookup, so if that layout also holds
        // the menu button, it is found there and no second copy is inflated.
        mTitleView = ViewUtils.findViewById(container.getToolbar(), R.id.toolbar_search_title);
        if (mTitleView == null)
        {
            View supportToolbar = LayoutInflater.from(activity)
                    .inflate(R.layout.toolbar_stores, container.getToolbarCustomContent(), true);
            mTitleView = ViewUtils.findViewById(supportToolbar, R.id.toolbar_search_title);
        }
        mTitleView.setText(R.string.stores_title);
    }

    private void setupMenu(final Activity activity, final NavigationContainer container)
    {
        mMenuButton = ViewUtils.findViewById(container.getToolbar(), R.id.toolbar_stores_menu);
        if (mMenuButton == null)
        {
            View supportToolbar = LayoutInflater.from(activity)
                    .inflate(R.layout.toolbar_stores, container.getToolbarCustomContent(), true);
            mMenuButton = ViewUtils.findViewById(supportToolbar, R.id.toolbar_stores_menu);
        }
        mMenuButton.setVisibility(View.VISIBLE);

        final ImageView finalMenuButton = mMenuButton;
        mMenuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the bar without closeAction, so the query and the filtered list stay while
                // the popup is open.
                searchHandler.hideSearch(false);
                PopupMenu popupMenu = new PopupMenu(mActivity, finalMenuButton, Gravity.TOP);
                popupMenu.getMenuInflater().inflate(R.menu.stores_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem)
                    {
                        switch (menuItem.getItemId())
                        {
                            case R.id.stores_filter:
                                // Only the filter item is handled; any other item id does nothing.
                                mFragment.showFilterView();
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }
}
