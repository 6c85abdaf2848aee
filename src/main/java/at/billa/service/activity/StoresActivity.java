/*
 * Yellow-themed host for the store list and the store details. On creation and on each new intent,
 * the saved store filters are dropped and the store list is shown again. Toolbar up and back
 * presses both go through moveBack, which returns from details to the list and, from the list,
 * opens the main-screen route.
 */
package at.billa.service.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import at.billa.service.activity.themes.ActivityYellowTextBlack;
import at.billa.service.config.Config;
import at.billa.service.fragment.store.DetailsStoreFragment;
import at.billa.service.fragment.store.StoresFragment;
import at.billa.service.utils.RouterConfig;

public class StoresActivity extends ActivityYellowTextBlack {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(getIntent());
    }

    private void init(Intent intent) {
        clearFilter();

        replaceContent(StoresFragment.newInstance(), false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init(intent);
    }

    private void clearFilter() {
        // Removing the electro and parking filter flags from the UserData preferences makes the
        // list open unfiltered; apply writes them asynchronously.
        SharedPreferences sp = getSharedPreferences("UserData", Context.MODE_PRIVATE);
        sp.edit().remove("stores_filter_has_electro").remove("stores_filter_has_parking").apply();
    }

    @Override
    public void setBackground(Config config) {
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        // The listener is set before calling the base hook, which does nothing.
        toolbar.setNavigationOnClickListener(v -> moveBack());
        super.setupToolbar(toolbar);
    }

    @Override
    public void onBackPressed() {
        moveBack();
        super.onBackPressed();
    }

    private void moveBack() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(content.getId());
        if (currentFragment != null && currentFragment instanceof DetailsStoreFragment) {
            replaceContent(StoresFragment.newInstance(), false);
        } else if (currentFragment != null && currentFragment instanceof StoresFragment) {
            RouterConfig.getInstance().open(this, "inapp/main");
        }
    }
}
