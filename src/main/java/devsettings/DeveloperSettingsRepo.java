package devsettings;

import android.content.Context;
import android.content.SharedPreferences;

import environment.Environment;

/**
 * The backend environment chosen for this installation, kept in the app's preferences so that it
 * outlives a restart. Without a choice it is Environment.Default.
 */
public final class DeveloperSettingsRepo {

    private final SharedPreferences preferences;

    public DeveloperSettingsRepo(Context context) {
        preferences = context.getSharedPreferences("developer_settings", Context.MODE_PRIVATE);
    }

    public Environment getEnvironment() {
        switch (preferences.getString("environment", "")) {
            case "Production":
                return Environment.Production.INSTANCE;
            case "ProductionPreview":
                return Environment.ProductionPreview.INSTANCE;
            case "Staging":
                return Environment.Staging.INSTANCE;
            case "Test":
                return Environment.Test.INSTANCE;
            default:
                return Environment.Default.INSTANCE;
        }
    }

    /**
     * Written at once: the caller may end the process right after.
     */
    public void setEnvironment(Environment environment) {
        preferences.edit().putString("environment", environment.toString()).commit();
    }
}
