/*
 * Gives subclasses the yellow app theme and a toolbar whose navigation icon is a black-tinted left
 * arrow. Pressing that icon runs onBackPressed. The theme is set before the parent onCreate runs,
 * and the toolbar changes are applied after the parent's own toolbar setup.
 */
package at.billa.service.activity.themes;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import at.billa.service.activity.NavigationContainer;

import bg.billa.app.R;

public abstract class ActivityYellow extends NavigationContainer {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppThemeYellow);
        // setTheme must come before super.onCreate so the window and views created afterwards use
        // the yellow theme.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupToolbar(@NonNull final Toolbar toolbar) {
        super.setupToolbar(toolbar);

        // The drawable may be null, so the tint is skipped in that case. SRC_ATOP keeps the
        // arrow's shape and paints it black.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.arrow_grey_left);
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
        }
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationContentDescription(R.string.menu_header_navigation);
        // The navigation icon acts as back navigation.
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
    }

}
