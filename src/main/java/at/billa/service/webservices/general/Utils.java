package at.billa.service.webservices.general;

import android.content.Context;

/**
 * Remembers when an import last ran, so that it runs at most once per interval.
 */
public class Utils {

    /**
     * True when the import under this key never ran or ran at least intervalMs ago.
     */
    public static boolean shouldImport(Context context, String key, long intervalMs) {
        long last = PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
        return System.currentTimeMillis() - last >= intervalMs;
    }

    public static void saveImportTime(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, System.currentTimeMillis()).apply();
    }
}
