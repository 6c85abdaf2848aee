/*
 * Builds an old-format SQLite file with shopping list, grocery and grocery item tables, runs
 * Migration, and checks that lists, their entries and the user's own items land in the ORM tables.
 * The test also checks that the old file is deleted.
 */
package at.billa.service.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import at.billa.service.AppTest;
import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MigrationTest extends AppTest {

    @Test
    public void oldDatabaseIsImportedOnceAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file is placed under the app's databases directory with the name that Migration
        // looks for.
        File old = new File(context.getDir("databases", Context.MODE_PRIVATE), "Billa.sqlite");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.execSQL("CREATE TABLE ZSHOPPINGLIST (Z_PK INTEGER, ZNAME TEXT)");
        db.execSQL("CREATE TABLE ZGROCERY (ZNAME TEXT, ZAMOUNT TEXT, ZTHUMBNAILIMAGE BLOB, ZSHOPPINGLIST INTEGER)");
        db.execSQL("CREATE TABLE ZGROCERYITEM (ZNAME TEXT, ZMY INTEGER)");
        // The Z_PK values become the list ids, so the list with key 7 can be read back with
        // queryForId(7).
        db.execSQL("INSERT INTO ZSHOPPINGLIST VALUES (7, 'Weekend'), (9, 'Party')");
        // ZSHOPPINGLIST links each grocery to its list: two rows belong to list 7 and one to list
        // 9.
        db.execSQL("INSERT INTO ZGROCERY VALUES ('Milk', '2 l', NULL, 7), ('Bread', NULL, NULL, 7), ('Chips', '3', NULL, 9)");
        // Only the row with ZMY set to 1 is expected to be imported, and it becomes an item of
        // type 1.
        db.execSQL("INSERT INTO ZGROCERYITEM VALUES ('Jam', 1), ('Pepper', 0)");
        // The connection is closed before Migration opens the same file.
        db.close();

        new Migration(context).execute();

        OrmLiteDatabaseHelper helper = OpenHelperManager.getHelper(context, OrmLiteDatabaseHelper.class);
        ShoppingList weekend = helper.getShoppingListDao().queryForId(7);
        assertEquals("Weekend", weekend.getName());
        assertEquals(2, helper.getShoppingListDao().countOf());
        List<ShoppingListShopItem> entries = helper.getShoppingListItemDao().queryForEq("shoppingList_id", 7);
        assertEquals(2, entries.size());
        // The entries are expected in insertion order, so Milk comes first with its amount.
        assertEquals("Milk", entries.get(0).getShopItem().getName());
        assertEquals("2 l", entries.get(0).getAmount());
        assertEquals(1, helper.getShoppingItemDao().queryForEq("name", "Jam").get(0).getType());
        // The row with ZMY 0 must not be imported as an item.
        assertEquals(0, helper.getShoppingItemDao().queryForEq("name", "Pepper").size());
        assertFalse(old.exists());
    }
}
