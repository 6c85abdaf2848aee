/*
 * Runs the shopping-list table's SQL for the DAO by hand. Reads become a Room flow that queries
 * the whole table again after each change. Each write runs all of its statements in one
 * transaction, execute binds the arguments by their type, and read turns a cursor row into an
 * item.
 */
package shoppinglist

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import app.shoppinglist.model.ShoppingListItem
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/** [ShoppingListDao] over the database's own statements. */
class ShoppingListDao_Impl(private val db: RoomDatabase) : ShoppingListDao {

    /**
     * The false flag runs the query outside a transaction, and the table name is what tells Room
     * which changes rerun it.
     */
    override fun observeItems(): Flow<List<ShoppingListItem>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("shoppinglistitems"), Callable {
            // use closes the cursor even when reading a row throws.
            db.query("SELECT * FROM `shoppinglistitems`", null).use { cursor ->
                generateSequence { if (cursor.moveToNext()) read(cursor) else null }.toList()
            }
        })

    override suspend fun saveItems(vararg items: ShoppingListItem) = write {
        // nullif stores an id of 0 as NULL, so SQLite gives the row a new id. Any other id
        // replaces the row with that id: an item with id 7 overwrites row 7.
        items.forEach { item ->
            execute("INSERT OR REPLACE INTO `shoppinglistitems` (`id`,`title`,`done`,`articleGroupId`,`articleId`,`sortOrder`,`quantity`) VALUES (nullif(?, 0),?,?,?,?,?,?)",
                item.id, item.title, item.done, item.articleGroupId, item.articleId, item.sortOrder, item.quantity)
        }
    }

    override suspend fun update(item: ShoppingListItem) = write {
        // The id is bound last because it fills the WHERE placeholder, and an id that matches no
        // row changes nothing.
        execute("UPDATE `shoppinglistitems` SET `title` = ?,`done` = ?,`articleGroupId` = ?,`articleId` = ?,`sortOrder` = ?,`quantity` = ? WHERE `id` = ?",
            item.title, item.done, item.articleGroupId, item.articleId, item.sortOrder, item.quantity, item.id)
    }

    override suspend fun delete(item: ShoppingListItem) = write {
        execute("DELETE FROM `shoppinglistitems` WHERE `id` = ?", item.id)
    }

    /** Runs [block] in one transaction off the main thread; the table's observers hear of it after. */
    private suspend fun write(block: () -> Unit) {
        CoroutinesRoom.execute(db, true, Callable { db.runInTransaction(block) })
    }

    private fun execute(sql: String, vararg args: Any?) {
        db.compileStatement(sql).use { statement ->
            args.forEachIndexed { i, arg ->
                when (arg) {
                    // Placeholders count from 1, hence i + 1. Booleans are bound as 1 or 0, which
                    // read() turns back. Any other non-string argument must be a Number, or the
                    // cast throws.
                    null -> statement.bindNull(i + 1)
                    is String -> statement.bindString(i + 1, arg)
                    is Boolean -> statement.bindLong(i + 1, if (arg) 1 else 0)
                    else -> statement.bindLong(i + 1, (arg as Number).toLong())
                }
            }
            statement.executeUpdateDelete()
        }
    }

    /**
     * Each column is looked up by name, so the column order of SELECT * does not matter, and done
     * is true for any nonzero value.
     */
    private fun read(cursor: Cursor) = ShoppingListItem(
        id = cursor.getLong(cursor.getColumnIndexOrThrow("id")),
        title = cursor.getString(cursor.getColumnIndexOrThrow("title")),
        done = cursor.getInt(cursor.getColumnIndexOrThrow("done")) != 0,
        articleGroupId = cursor.getString(cursor.getColumnIndexOrThrow("articleGroupId")),
        articleId = cursor.getString(cursor.getColumnIndexOrThrow("articleId")),
        sortOrder = cursor.getInt(cursor.getColumnIndexOrThrow("sortOrder")),
        quantity = cursor.getInt(cursor.getColumnIndexOrThrow("quantity")),
    )
}
