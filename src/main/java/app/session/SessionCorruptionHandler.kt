/*
 * Handles a corrupt sessions DataStore file by logging a warning that names the current process
 * and replacing the unreadable data with empty Preferences, so reads continue from a blank state.
 */
package app.session

import android.app.Application
import android.os.Build
import android.os.Process
import android.util.Log
import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import processname.ProcessNameProvider

object SessionCorruptionHandler : (CorruptionException) -> Preferences {
    override fun invoke(ex: CorruptionException): Preferences {
        val sdk = Build.VERSION.SDK_INT
        // From API 33 Process supplies the name; below that Application.getProcessName (API 28+),
        // then ProcessNameProvider, then an empty string.
        val processName = if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            Process.myProcessName()
        } else {
            (if (sdk >= Build.VERSION_CODES.P) Application.getProcessName() else null)
                ?: ProcessNameProvider.currentProcessName() ?: ""
        }
        Log.w(
            TAG,
            "CorruptionException in sessions DataStore in " +
                "$processName.",
            ex
        )
        return emptyPreferences()
    }

    private const val TAG = "FirebaseSessionsRepo"
}
