package events

import android.app.Activity
import digital.riag.appsolution.MainActivity

/** The screen a flow opens when it is done: the tabbed main screen. */
class LaunchTarget(val activity: Class<out Activity>) {
    companion object {
        @JvmField
        val instance = LaunchTarget(MainActivity::class.java)
    }
}
