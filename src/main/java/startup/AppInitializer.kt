package startup

import android.content.Context
import digital.riag.appsolution.common.userdata.AppDatasetUpdaterModel

/**
 * Work that runs when the app starts (MainApplication.onCreate).
 */
interface AppInitializer<T> {
    fun pendingUpdates(): List<AppDatasetUpdaterModel<*>>

    fun initialize(context: Context)
}
