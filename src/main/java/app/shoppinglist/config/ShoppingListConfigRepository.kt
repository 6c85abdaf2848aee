package app.shoppinglist.config

import digital.riag.appsolution.common.shoppinglist.db.ShoppingListDb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The set-up of the list's storage. */
class ShoppingListConfigRepository(private val db: ShoppingListDb) {

    /**
     * Opens the database off the main thread, creating its table on the first start, and gives
     * the schema version.
     */
    suspend fun load(): Int = withContext(Dispatchers.IO) { db.openHelper.writableDatabase.version }
}
