/*
 * Shows a new MoreFragment through replaceContent after super.onCreate, also when a saved state is
 * passed in. setBackground ignores the given Config and sets a white background.
 */
package at.billa.service.activity;

import android.graphics.Color;
import android.os.Bundle;

import at.billa.service.activity.themes.ActivityYellow;
import at.billa.service.config.Config;
import at.billa.service.fragment.MoreFragment;

/**
 * Hosts the more screen (route inapp/more).
 */
public class MoreActivity extends ActivityYellow {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceContent(MoreFragment.newInstance());
    }

    @Override
    public void setBackground(Config config) {
        setBackgroundColor(Color.WHITE);
    }
}
