package data

import android.content.Context

/**
 * Keeps the API session id (the backend's "sid" cookie) in the app's preferences.
 */
class SessionDataStore(context: Context) {

    private val preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    var sessionId: String?
        get() = preferences.getString("sid", null)
        set(value) = preferences.edit().putString("sid", value).apply()
}
