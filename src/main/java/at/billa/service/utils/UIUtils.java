/*
 * Collects static helpers for screens: a clearing animation for text fields, display metrics and
 * status-bar height, centred toasts, custom-tab browsing, and a dialog listener that recolours
 * buttons. The helpers share no state; each one works only on the context, view or dialog passed
 * in.
 */
package at.billa.service.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import bg.billa.app.R;

/**
 * Small helpers for the screens.
 */
public class UIUtils {

    /**
     * Fades the text out and clears it.
     */
    public static void clearEditTextWithAnimation(final EditText editText) {
        // Clearing runs in the end action, after the 150 ms fade-out, so the text disappears while
        // the field is invisible. The field then fades back in over another 150 ms.
        editText.animate().alpha(0f).setDuration(150).withEndAction(() -> {
            editText.setText("");
            editText.animate().alpha(1f).setDuration(150);
        });
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name. An id of 0 means it was not found, and
        // the height is then reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void showToastCenter(Context context, CharSequence text) {
        // Gravity CENTER with zero offsets places the toast in the middle of the screen instead of
        // the default bottom position.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastCenter(Context context, @StringRes int text) {
        // Resolves the string resource and reuses the CharSequence variant.
        showToastCenter(context, context.getString(text));
    }

    /**
     * Opens a web page in a custom tab in the app's colours.
     */
    @SuppressWarnings("deprecation")
    public static void showCustomTabs(String url, Activity activity) {
        // The toolbar takes the app's primary yellow, and the page title is shown instead of only
        // the URL.
        new CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(activity, R.color.billa_yellow_primary))
                .setShowTitle(true)
                .build()
                .launchUrl(activity, Uri.parse(url));
    }

    /**
     * Colours a dialog's buttons when it is shown: with the given colour, or the app's red.
     */
    public static class OnShowListener implements DialogInterface.OnShowListener {
        /**
         * Kept so onShow can reach the buttons through the AppCompat dialog; the dialogInterface
         * argument is not used.
         */
        private final AlertDialog dialog;
        /**
         * Null selects the app's light red. A boxed Integer is used so that "no colour given" can
         * be told apart from any real colour value.
         */
        private final Integer buttonColor;

        public OnShowListener(AlertDialog dialog, Integer buttonColor) {
            this.dialog = dialog;
            this.buttonColor = buttonColor;
        }

        /**
         * Must be registered with setOnShowListener before show(), because the dialog's buttons
         * only exist once it is shown.
         */
        @Override
        public void onShow(DialogInterface dialogInterface) {
            int color = buttonColor != null ? buttonColor : ContextCompat.getColor(dialog.getContext(), R.color.billa_red_light);
            // getButton returns null for a button the dialog does not have, so only the buttons
            // that exist are recoloured.
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null) {
                    button.setTextColor(color);
                }
            }
        }
    }
}
