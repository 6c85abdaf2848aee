package app.ui

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsLogTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Verbose and debug messages are dropped. Every other priority is passed on.
        if (priority == Log.VERBOSE || priority == Log.DEBUG) return

        FirebaseCrashlytics.getInstance().run {
            setCustomKey("priority", priority.toString())
            setCustomKey("tag", tag ?: "")
            setCustomKey("message", message)

            // Without a throwable the message is wrapped in a new Exception, so recordException
            // always receives one.
            if (t == null) recordException(Exception(message))
            else recordException(t)
        }
    }
}
