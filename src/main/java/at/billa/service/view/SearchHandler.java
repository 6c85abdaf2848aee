/*
 * Drives a SearchView inside a toolbar: the search button swaps the title and button for the
 * expanded bar, while the close button or losing focus with an empty query swaps them back. Query
 * text goes to the listener given through setListener, and optional Runnables set by the caller
 * run on close, on a search-button tap and on focus gain; runAction skips any that are null. The
 * constructor finds the views and wires their clicks at once, so the toolbar must already contain
 * these ids, and setListener must be called before setQuery, which calls the listener directly.
 */
package at.billa.service.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import bg.billa.app.R;

import org.droidparts.util.ui.ViewUtils;

public class SearchHandler
{
    private Toolbar toolbar;
    private SearchView searchBar;
    private ImageView closeButton;
    private ImageView searchButton;
    private View title;
    private SearchView.OnQueryTextListener listener;
    private Runnable searchAutoCompleteAction;
    private Runnable searchButtonAction;
    private Runnable closeAction;
    private Runnable openAction;

    public SearchHandler(Toolbar toolbar, View title)
    {
        this.toolbar = toolbar;
        this.title = title;
        setupSearchBar();
    }

    private void setupSearchBar()
    {
        searchBar = ViewUtils.findViewById(toolbar, R.id.toolbar_sv_search);
        searchBar.setFocusable(true);

        // search_close_btn and search_src_text are ids inside the appcompat SearchView's own
        // layout.
        closeButton = searchBar.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Collapsing clears the query; hideSearch(true) then restores the title and button
                // and runs closeAction.
                searchBar.onActionViewCollapsed();
                hideSearch(true);
            }
        });
        // listener is still null here; the real one is attached later by setListener.
        searchBar.setOnQueryTextListener(listener);

        final SearchView.SearchAutoComplete searchAutoComplete = searchBar.findViewById(R.id.search_src_text);
        searchAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Example: the user clears the text and taps elsewhere, so hasFocus is false and
                // the query is empty, and the bar hides and closeAction runs. Focus arriving while
                // the bar is hidden opens it and runs searchAutoCompleteAction instead. Losing
                // focus with text left in a visible bar does nothing.
                if (!hasFocus && TextUtils.isEmpty(searchBar.getQuery()))
                {
                    hideSearch(true);
                } else if (searchBar.getVisibility() != View.VISIBLE)
                {
                    showSearch();
                    searchAutoComplete.requestFocus();
                    runAction(searchAutoCompleteAction);
                }
            }
        });

        searchButton = ViewUtils.findViewById(toolbar, R.id.toolbar_iv_search);
        // The button is shown at setup; the bar keeps whatever visibility the layout gives it.
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showSearch();
                searchAutoComplete.requestFocus();
                runAction(searchButtonAction);
            }
        });
    }

    public void setBarVisibility(int visibility)
    {
        // Both the toolbar and the container are optional; a missing one makes this a no-op.
        if (toolbar != null)
        {
            View container = toolbar.findViewById(R.id.toolbar_search_container);
            if (container != null)
            {
                container.setVisibility(visibility);
            }
        }
    }

    public String getQuery()
    {
        return searchBar.getQuery().toString();
    }

    public void setQuery(String query)
    {
        // A null or empty query leaves the bar as it is. Otherwise the bar opens, the query is
        // submitted, and the listener is told of the change directly, so a listener must be set.
        if (!TextUtils.isEmpty(query))
        {
            showSearch();
            searchBar.setQuery(query, true);
            listener.onQueryTextChange(query);
        }
    }

    public void showSearch()
    {
        if (title != null)
        {
            // Showing swaps visibilities: the title and search button go, the bar and close button
            // appear, and the bar is expanded and focused.
            title.setVisibility(View.GONE);
        }
        searchButton.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        searchBar.requestFocusFromTouch();
        searchBar.requestFocus();
        searchBar.onActionViewExpanded();
        closeButton.setVisibility(View.VISIBLE);
        runAction(openAction);
    }

    /**
     * With runClose false the bar is hidden without running closeAction, and without collapsing,
     * which would clear its query: it only gives up its focus.
     */
    public void hideSearch(boolean runClose)
    {
        if (title != null)
        {
            title.setVisibility(View.VISIBLE);
        }
        if (runClose)
        {
            searchBar.onActionViewCollapsed();
        } else
        {
            searchBar.clearFocus();
        }
        // The title and the search button come back whether or not the bar was collapsed.
        searchBar.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);

        if (runClose)
        {
            runAction(closeAction);
        }
    }

    public void setListener(SearchView.OnQueryTextListener listener)
    {
        // The listener is kept so that setQuery can call it, and it replaces the null listener set
        // on the bar during setup.
        this.listener = listener;
        if (searchBar != null)
        {
            searchBar.setOnQueryTextListener(listener);
        }
    }

    public void setSearchAutoCompleteAction(Runnable searchAutoCompleteAction)
    {
        this.searchAutoCompleteAction = searchAutoCompleteAction;
    }

    public void setSearchButtonAction(Runnable searchButtonAction)
    {
        this.searchButtonAction = searchButtonAction;
    }

    public void setCloseAction(Runnable closeAction)
    {
        this.closeAction = closeAction;
    }

    /**
     * Every action is optional; a null Runnable is skipped.
     */
    private void runAction(Runnable action)
    {
        if (action != null)
        {
            action.run();
        }
    }
}
