/*
 * Builds the file names for the session data and settings stores from the current process name,
 * once when the object is first used, so each process gets its own pair of files.
 */
package app.session

import android.app.Application
import android.os.Build
import android.os.Process
import android.util.Base64
import processname.ProcessNameProvider
import textcodec.StringByteEncoder

object SessionStoreNames {
    val dataFileName: String

    /**
     * Obtain the name of the session settings file based on the process name.
     */
    val settingsFileName: String

    init {
        val sdk = Build.VERSION.SDK_INT
        // Resolved with the same API-level fallbacks as SessionCorruptionHandler.
        val processName = if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            Process.myProcessName()
        } else {
            (if (sdk >= Build.VERSION_CODES.P) Application.getProcessName() else null)
                ?: ProcessNameProvider.currentProcessName() ?: ""
        }
        // URL-safe Base64 without line wraps
        val encodedName = Base64.encodeToString(
            StringByteEncoder.encode(processName),
            Base64.NO_WRAP or Base64.URL_SAFE
        )
        // URL_SAFE swaps '+' and '/' for '-' and '_', so the encoded name stays usable in a file
        // name.
        dataFileName = "firebase_session_${encodedName}_data"
        settingsFileName = "firebase_session_${encodedName}_settings"
    }
}
