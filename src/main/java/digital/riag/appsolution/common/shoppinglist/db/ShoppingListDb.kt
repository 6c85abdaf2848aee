package digital.riag.appsolution.common.shoppinglist.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import shoppinglist.ShoppingListConverters
import shoppinglist.ShoppingListDao

/** The shopping list's database; Room finds its implementation, [ShoppingListDb_Impl], by name. */
abstract class ShoppingListDb : RoomDatabase() {

    abstract fun shoppingListDao(): ShoppingListDao

    /** Takes the opened database and starts tracking the table's changes. */
    fun onOpened(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
    }

    companion object {
        fun create(context: Context): ShoppingListDb =
            Room.databaseBuilder(context, ShoppingListDb::class.java, "shoppinglist.db")
                .addTypeConverter(ShoppingListConverters())
                .build()
    }
}
