package at.billa.service.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlayStoreUtils {

    /**
     * Opens the installed app, or its page in the store when it is not installed.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
