package app.session

import android.app.Application
import android.os.Build
import android.os.Process
import android.util.Log
import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.Preferences
import processname.ProcessNameProvider
import support.SupportUtils

/**
 * Logs a corrupt sessions store and returns empty preferences instead of rethrowing.
 */
object SessionCorruptionHandler : (CorruptionException) -> Preferences {
    override fun invoke(ex: CorruptionException): Preferences {
        val sdk = Build.VERSION.SDK_INT
        // Uses the same lookup as SessionStoreNames, so the warning names the process that owns
        // the corrupt file.
        val processName = if (sdk >= 33) {
            Process.myProcessName()
        } else {
            (if (sdk >= 28) Application.getProcessName() else null)
                ?: ProcessNameProvider.currentProcessName() ?: ""
        }
        Log.w(
            TAG,
            "CorruptionException in sessions DataStore in " +
                "$processName.",
            ex
        )
        return SupportUtils.emptyPreferences()
    }

    private const val TAG = "FirebaseSessionsRepo"
}
