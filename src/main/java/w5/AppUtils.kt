package w5

import android.app.Activity
import at.billa.service.utils.RouterConfig

object AppUtils {

    /**
     * Opens the destination, a route of the app such as inapp/vtc or a web link, through the app's
     * router, which shows its own screens (argument and container stay unused).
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
