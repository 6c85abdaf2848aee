package w5

import android.app.Activity
import at.billa.service.utils.RouterConfig

object AppUtils {

    /**
     * Opens the destination, a route of the app such as inapp/vtc or a web link, through the app's
     * router. The argument and the container are the caller's; the router's screens need neither.
     */
    @Suppress("UNUSED_PARAMETER")
    fun navigate(activity: Activity, destination: String?, argument: String?, containerId: Int) {
        destination?.let { RouterConfig.getInstance().open(activity, it) }
    }

    /**
     * A component never hands out null.
     */
    fun <T> checkNotNullFromComponent(value: T): T =
        checkNotNull(value) { "Cannot return null from a non-@Nullable component method" }
}
