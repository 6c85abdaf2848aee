package at.billa.service.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import org.droidparts.util.L;

public class AndroidUtils {

    /**
     * Starts the activity; when no app can handle the intent, nothing happens (logged).
     */
    public static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.w(e);
        }
    }
}
