/*
 * Shows a new ContactFragment through replaceContent after super.onCreate, also when a saved state
 * is passed in. setBackground ignores the given Config and paints the background white.
 */
package at.billa.service.activity;

import android.graphics.Color;
import android.os.Bundle;

import at.billa.service.activity.themes.ActivityYellow;
import at.billa.service.config.Config;
import at.billa.service.fragment.ContactFragment;

/**
 * Hosts the contact screen (route inapp/contacts).
 */
public class ContactActivity extends ActivityYellow {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceContent(ContactFragment.newInstance());
    }

    @Override
    public void setBackground(Config config) {
        setBackgroundColor(Color.WHITE);
    }
}
