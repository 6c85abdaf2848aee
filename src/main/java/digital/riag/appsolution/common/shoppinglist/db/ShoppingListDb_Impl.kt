/*
 * Concrete Room database for the shopping list. It builds the SQLite open helper from Room's
 * configuration and tracks the single shoppinglistitems table for invalidation. It also creates
 * one DAO per database object on first request. clearAllTables empties that table inside a
 * transaction and then checkpoints and vacuums the file.
 */
package digital.riag.appsolution.common.shoppinglist.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

import helpers.ShoppingListDbOpenDelegate

import shoppinglist.ShoppingListConverters
import shoppinglist.ShoppingListDao
import shoppinglist.ShoppingListDao_Impl

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ShoppingListDb_Impl : ShoppingListDb() {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent callers of shoppingListDao share a
     * single ShoppingListDao_Impl.
     */
    private val _shoppingListDao: Lazy<ShoppingListDao> = lazy {
        ShoppingListDao_Impl(this)
    }

    protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The delegate and the two strings fill the delegate, identity hash and legacy hash
        // parameters of RoomOpenHelper's constructor.
        val _openCallback: RoomOpenHelper = RoomOpenHelper(config, ShoppingListDbOpenDelegate(this),
                "48e276ee5c8a9d264177e90bdce6284e", "6ab29d47d73025380376e5972f0caff7")
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration.Builder =
                SupportSQLiteOpenHelper.Configuration.builder(config.context)
        _sqliteConfig.name(config.name)
        _sqliteConfig.callback(_openCallback)
        val _sqliteConfig_1: SupportSQLiteOpenHelper.Configuration = _sqliteConfig.build()
        // The factory from the configuration picks the concrete helper implementation; it receives
        // the database name and the open callback set above.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig_1)
    }

    /**
     * Empty shadow-table and view maps mean only the one named table is observed for changes.
     */
    protected override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this,
            HashMap<String, String>(0), HashMap<String, Set<String>>(0),
            "shoppinglistitems")

    public override fun clearAllTables() {
        // Room's check throws when this runs on the main thread, unless main-thread queries were
        // allowed in the configuration.
        super.assertNotMainThread()
        val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
        try {
            super.beginTransaction()
            _db.execSQL("DELETE FROM `shoppinglistitems`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // After the transaction ends, a full WAL checkpoint forces the deletions into the main
            // database file.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * Maps the DAO class to the converter classes it uses; Room reads this map when the database
     * is set up.
     */
    protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap.put(ShoppingListDao::class.java, listOf(ShoppingListConverters::class.java))
        return _typeConvertersMap
    }

    /**
     * No auto-migration specs or auto-migrations are declared, so this method and
     * getAutoMigrations both return empty collections.
     */
    public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    public override fun getAutoMigrations(
            autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
            List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf<Migration>()
        return _autoMigrations
    }

    public override fun shoppingListDao(): ShoppingListDao = _shoppingListDao.value
}
