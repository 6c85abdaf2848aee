/*
 * Hands out the app's default SharedPreferences through the platform's deprecated
 * PreferenceManager, so the deprecation warning stays in this one method.
 */
package at.billa.service.webservices.general;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default preferences.
 */
public class PreferenceManager {

    @SuppressWarnings("deprecation")
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
