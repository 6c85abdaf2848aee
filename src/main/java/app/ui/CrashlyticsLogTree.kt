package app.ui

import android.util.Log
import cc.d_2
import logging.LogTree

class CrashlyticsLogTree : LogTree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Verbose and debug messages are dropped. Every other priority is passed on.
        if (priority == Log.VERBOSE || priority == Log.DEBUG) return

        d_2.a().run {
            a.c("priority", priority.toString())
            a.c("tag", tag ?: "")
            a.c("message", message)

            // Without a throwable the message is wrapped in a new Exception, so b always receives
            // one.
            if (t == null) b(Exception(message))
            else b(t)
        }
    }
}
