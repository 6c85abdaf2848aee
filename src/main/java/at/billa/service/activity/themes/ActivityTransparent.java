/*
 * Applies the transparent app theme before the parent navigation container builds the activity, so
 * subclasses start with that theme.
 */
package at.billa.service.activity.themes;

import android.os.Bundle;

import androidx.annotation.Nullable;

import at.billa.service.activity.NavigationContainer;

import bg.billa.app.R;

public abstract class ActivityTransparent extends NavigationContainer {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppThemeTransparent);
        super.onCreate(savedInstanceState);
    }

}
