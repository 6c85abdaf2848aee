/*
 * Moves shopping lists and custom grocery items from an older SQLite file named Billa.sqlite into
 * the ORMLite database, then removes that file. execute() runs only when the file is found, either
 * under the app folder on external storage or in a private app directory, as resolved by
 * DatabaseContext. It opens the file through MigrationHelper and deletes properties.db. It then
 * reads lists and groceries into memory and writes them as ShoppingListShopItem entries, and
 * finally copies flagged grocery items as plain ShopItems. Read and write errors are logged rather
 * than thrown.
 */
package at.billa.service.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import at.billa.service.domain.shoppinglist.model.ShopItem;
import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;
import at.billa.service.webservices.general.InputCallable;
import at.billa.service.webservices.ultis.CollectionUtils;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.util.L;

public class Migration {
	/**
	 * Filled by the droidparts Injector in the constructor; supplies the DAOs that the migrated
	 * data is written through.
	 */
	@InjectDependency
	private OrmLiteDatabaseHelper helper;

	private Context context;

	public Migration(Context context) {
		Injector.inject(context, this);
		this.context = context;
	}

	public void execute() {
		// The old file is deleted in the finally block even when a step throws, so the migration
		// is tried at most once per file. An exception also skips any steps after the one that
		// failed.
		if (shouldRunDBMigration(context)) {
			MigrationHelper migrationHelper = new MigrationHelper(
					new DatabaseContext(context));
			// SQLiteOpenHelper resolves the file through the DatabaseContext, so this opens the
			// same path shouldRunDBMigration just checked.
			SQLiteDatabase db = migrationHelper.getReadableDatabase();
			try {
				cleanupPropertiesDB();
				migrateShoppingList(db);
				migrateCustomGroceries(db);
			} catch (Exception e){
				L.w(e);
			} finally {
				if (db != null)
					db.close();
				migrationHelper.deleteDB();
			}
		}
	}

	private void cleanupPropertiesDB() {
		// Uses the plain context, so this looks in the standard databases folder rather than the
		// DatabaseContext path.
		File propertiesDB = context.getDatabasePath("properties.db");
		if(propertiesDB.exists()) {
			propertiesDB.delete();
		}
	}

	private void migrateCustomGroceries(SQLiteDatabase db) {
		Cursor groceries;
		try {
			// Only rows with ZMY equal to 1 are taken. A failing query, for example when the table
			// is absent, ends this step silently.
			groceries = db.rawQuery(
					"Select * from ZGROCERYITEM where ZMY = ?",
					new String[] { "1" });
		} catch (Exception e) {
			return;
		}

		// If checkCursor rejects the cursor, nothing is imported. Otherwise moveToFirst before the
		// do-while makes sure the first row is read.
		if (!CollectionUtils.checkCursor(groceries))
			return;
		groceries.moveToFirst();

		final List<ShopItem> items = new ArrayList<>(
				groceries.getCount());
		do {
			String shopItemName = groceries.getString(groceries
					.getColumnIndex("ZNAME"));
			// Only the name comes from the old row; the second ShopItem argument is always 1.
			items.add(new ShopItem(shopItemName, 1));
		} while (groceries.moveToNext());
		groceries.close();

		try {
			final Dao<ShopItem, Integer> shoppingItemDao = helper
					.getShoppingItemDao();
			// All inserts run as one ORMLite batch, and InputCallable hands the items list to
			// call(). The summed count is not used.
			shoppingItemDao
					.callBatchTasks(new InputCallable<Integer, List<ShopItem>>(
							items) {
						@Override
						protected Integer call(List<ShopItem> input)
								throws Exception {
							int count = 0;

							for (ShopItem item : input) {
								count += shoppingItemDao.create(item);
							}

							return count;
						}
					});
		} catch (Exception e) {
			L.e(e);
		}
	}

	private boolean shouldRunDBMigration(Context context) {
		File oldDb = new DatabaseContext(context)
				.getDatabasePath("Billa.sqlite");

		// Only existence matters, so an empty or unreadable file still triggers the migration.
		if (oldDb == null || !oldDb.exists()) {
			return false;
		} else {
			return true;
		}
	}

	private void migrateShoppingList(SQLiteDatabase db) {
		Map<Integer, ShoppingList> shoppingLists = getShoppingLists(db);

		// Groceries are read only when at least one list exists, because getItems drops any
		// grocery without a matching list.
		if (!shoppingLists.isEmpty()) {
			Map<Integer, List<GroceryHolder>> holderLists = getGroceries(db);

			List<ShoppingListShopItem> items = getItems(shoppingLists,
					holderLists);

			saveIntoDb(items);
		}
	}

	private List<ShoppingListShopItem> getItems(
			Map<Integer, ShoppingList> shoppingLists,
			Map<Integer, List<GroceryHolder>> holderLists) {
		List<ShoppingListShopItem> items = new ArrayList<>();
		for (Map.Entry<Integer, List<GroceryHolder>> entry : holderLists
				.entrySet()) {
			ShoppingList list = shoppingLists.get(entry.getKey());
			if (list != null) {
				// Integer.hashCode returns the int itself, so the list's id becomes the old Z_PK:
				// a list with key 7 gets id 7, and all its entries share that one ShoppingList
				// object. Lists without groceries never appear in holderLists and are not
				// migrated.
				list.setId(entry.getKey().hashCode());
				for (GroceryHolder holder : entry.getValue()) {
					ShoppingListShopItem shoppingListShopItem = new ShoppingListShopItem(
							list, holder.shopItem, holder.amount, holder.image);
					items.add(shoppingListShopItem);
				}
			}
		}
		return items;
	}

	private Map<Integer, List<GroceryHolder>> getGroceries(SQLiteDatabase db) {
		Map<Integer, List<GroceryHolder>> map = new HashMap<>();

		// Groups grocery rows by their ZSHOPPINGLIST key. On an exception, the rows read so far
		// are kept and returned.
		try {
			Cursor groceryCursor = db
					.rawQuery("Select * from ZGROCERY", null);
			if (CollectionUtils.checkCursor(groceryCursor)) {
				groceryCursor.moveToFirst();

				do {
					String shopItemName = groceryCursor
							.getString(groceryCursor.getColumnIndex("ZNAME"));
					String amount = groceryCursor.getString(groceryCursor
							.getColumnIndex("ZAMOUNT"));
					byte[] image = groceryCursor.getBlob(groceryCursor
							.getColumnIndex("ZTHUMBNAILIMAGE"));
					int shoppingList = groceryCursor.getInt(groceryCursor
							.getColumnIndex("ZSHOPPINGLIST"));

					if (!map.containsKey(shoppingList)) {
						map.put(shoppingList, new ArrayList<GroceryHolder>());
					}

					List<GroceryHolder> holders = map.get(shoppingList);

					// The amount stays the raw ZAMOUNT string and the thumbnail the raw blob; the
					// ShopItem gets only the name.
					GroceryHolder holder = new GroceryHolder(new ShopItem(
							shopItemName), amount, image);
					holders.add(holder);
				} while (groceryCursor.moveToNext());

				groceryCursor.close();
			}
		} catch (Exception e) {
			L.w(e);
		}

		return map;
	}

	private Map<Integer, ShoppingList> getShoppingLists(SQLiteDatabase db) {
		Map<Integer, ShoppingList> map = new HashMap<>();

		try {
			Cursor listCursor = db.rawQuery("Select * from ZSHOPPINGLIST",
					null);
			if (CollectionUtils.checkCursor(listCursor)) {
				listCursor.moveToFirst();

				do {
					String listName = listCursor
							.getString(listCursor.getColumnIndex("ZNAME"));
					int primaryKey = listCursor.getInt(listCursor
							.getColumnIndex("Z_PK"));
					// Lists are keyed by the old Z_PK, which ZGROCERY rows refer to through
					// ZSHOPPINGLIST. The name is kept and the second constructor argument is
					// always 1.
					ShoppingList list = new ShoppingList(listName, 1);
					map.put(primaryKey, list);
				} while (listCursor.moveToNext());

				listCursor.close();
			}
		} catch (Exception e) {
			L.w(e);
		}

		return map;
	}

	private void saveIntoDb(List<ShoppingListShopItem> items) {
		try {
			final Dao<ShoppingListShopItem, Integer> shoppingListDao = helper
					.getShoppingListItemDao();
			// All entries are written in one batch through the helper's shopping list item DAO,
			// and the summed count is discarded.
			shoppingListDao
					.callBatchTasks(new InputCallable<Integer, List<ShoppingListShopItem>>(
							items) {
						@Override
						protected Integer call(
								List<ShoppingListShopItem> input)
								throws Exception {
							int count = 0;

							for (ShoppingListShopItem item : input) {
								count += shoppingListDao.create(item);
							}

							return count;
						}
					});
		} catch (Exception e) {
			L.e(e);
		}
	}

	private static final class MigrationHelper extends SQLiteOpenHelper {
		private DatabaseContext context;

		public MigrationHelper(DatabaseContext context) {
			// Version 1 with empty onCreate and onUpgrade: the helper only opens the existing file
			// and never builds or changes its schema.
			super(context, "Billa.sqlite", null, 1);
			this.context = context;
		}

		public void deleteDB() {
			// Resolves through DatabaseContext, so it deletes whichever copy was opened, external
			// or internal.
			File dbFile = context.getDatabasePath("Billa.sqlite");
			if (dbFile != null) {
				dbFile.delete();
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Carries one grocery row from getGroceries to getItems until its list is known.
	 */
	private static final class GroceryHolder {
		ShopItem shopItem;
		String amount;
		byte[] image;

		GroceryHolder(ShopItem shopItem, String amount, byte[] image) {
			this.shopItem = shopItem;
			this.amount = amount;
			this.image = image;
		}
	}

	private static final class DatabaseContext extends ContextWrapper {
		public DatabaseContext(Context base) {
			super(base);
		}

		@Override
		public SQLiteDatabase openOrCreateDatabase(String name, int mode,
				SQLiteDatabase.CursorFactory factory,
				DatabaseErrorHandler errorHandler) {
			// The error handler is dropped, and the call goes to the three-argument overload
			// below.
			return openOrCreateDatabase(name, mode, factory);
		}

		@Override
		public SQLiteDatabase openOrCreateDatabase(String name, int mode,
				SQLiteDatabase.CursorFactory factory) {
			File databaseFile = getDatabasePath(name);
			// Opens the resolved file directly; the mode and the passed factory are not used.
			return SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
		}

		// Uses the database on external storage if present, else the internal one.
		@Override
		public File getDatabasePath(String name) {
			// The external path is the external storage root, then
			// Android/data/<package>/databases/<name>.
			String dbFile = Environment.getExternalStorageDirectory().getPath()
					+ File.separator
					+ "Android"
					+ File.separator
					+ "data"
					+ File.separator
					+ getBaseContext().getPackageName()
					+ File.separator
					+ "databases"
					+ File.separator
					+ name;
			File externalDb = new File(dbFile);

			if (!externalDb.exists()) {
				// getDir returns a private directory whose name Android prefixes with app_, so
				// this fallback is not the folder that Context.getDatabasePath normally uses.
				return new File(getBaseContext().getDir("databases",
						Context.MODE_PRIVATE).getPath(), name);
			}

			return externalDb;
		}
	}
}
