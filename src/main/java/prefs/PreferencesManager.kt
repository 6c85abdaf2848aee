package prefs

import android.content.SharedPreferences

/**
 * The app's default preferences.
 */
class PreferencesManager(val preferences: SharedPreferences)
