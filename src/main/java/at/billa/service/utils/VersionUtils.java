/*
 * Wraps API-level checks and calls whichever TextView.setTextAppearance overload the running
 * Android version offers.
 */
package at.billa.service.utils;

import android.os.Build;
import android.widget.TextView;

public class VersionUtils {

    public static boolean isKitkatOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isMarshmallowOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @SuppressWarnings("deprecation")
    public static void setTextAppearance(TextView textView, int style) {
        // The one-argument form exists from API 23 (Marshmallow). Older devices need the
        // deprecated overload that takes a Context.
        if (isMarshmallowOrNewer()) {
            textView.setTextAppearance(style);
        } else {
            textView.setTextAppearance(textView.getContext(), style);
        }
    }
}
