/*
 * Gives Room's open helper the version 1 schema of the shopping-list database. It creates and
 * drops the one table, and it passes each opened connection on to the database object.
 */
package helpers

import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import digital.riag.appsolution.common.shoppinglist.db.ShoppingListDb

/** Creates, drops and opens the schema of [ShoppingListDb], version 1: the table `shoppinglistitems`. */
class ShoppingListDbOpenDelegate(private val db: ShoppingListDb) : RoomOpenHelper.Delegate(1) {

    override fun createAllTables(db: SupportSQLiteDatabase) {
        // AUTOINCREMENT keeps the ids of deleted rows from being handed out again, and only the
        // two article columns may hold null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `shoppinglistitems` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `done` INTEGER NOT NULL, `articleGroupId` TEXT, `articleId` TEXT, `sortOrder` INTEGER NOT NULL, `quantity` INTEGER NOT NULL)")
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `shoppinglistitems`")
    }

    override fun onCreate(db: SupportSQLiteDatabase) = Unit

    /**
     * Here this.db is the ShoppingListDb held by the delegate, while the parameter is the raw
     * connection that was just opened.
     */
    override fun onOpen(db: SupportSQLiteDatabase) = this.db.onOpened(db)
}
