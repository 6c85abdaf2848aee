/*
 * Shows the flyer screen: a FlyerFragment in a yellow-themed activity on a plain white background,
 * with a toolbar that carries a search field driven by SearchHandler.
 */
package at.billa.service.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import at.billa.service.activity.themes.ActivityYellow;
import at.billa.service.config.Config;
import at.billa.service.fragment.flyer.FlyerFragment;
import at.billa.service.view.SearchHandler;

import bg.billa.app.R;

import org.droidparts.util.L;
import org.droidparts.util.ui.ViewUtils;

public class FlyerActivity extends ActivityYellow {

    private SearchHandler searchHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i("XXX:replacing View");
        replaceContent(new FlyerFragment());
    }

    @Override
    protected void setupToolbar(final Toolbar toolbar) {
        super.setupToolbar(toolbar);
        // The flyer toolbar layout is inflated only when its title view is not already there, so a
        // repeated setupToolbar reuses it instead of adding a second copy. A new SearchHandler is
        // still made on every call.
        TextView title = ViewUtils.findViewById(toolbar, R.id.toolbar_flyer_tv_title);
        if (title == null) {
            getLayoutInflater().inflate(R.layout.toolbar_flyer, getToolbarCustomContent(), true);
            title = ViewUtils.findViewById(toolbar, R.id.toolbar_flyer_tv_title);
        }
        searchHandler = new SearchHandler(toolbar, title);
    }

    /**
     * Null until setupToolbar has run.
     */
    public SearchHandler getSearchHandler() {
        return searchHandler;
    }

    @Override
    public void setBackground(Config config) {
        setBackgroundColor(Color.WHITE);
    }
}
