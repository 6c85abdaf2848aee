package at.billa.service.domain.shoppinglist;

import android.content.Context;
import android.graphics.Bitmap;

import at.billa.service.database.OrmLiteDatabaseHelper;
import at.billa.service.domain.shoppinglist.model.ShopItem;
import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.List;

import bolts.Task;

/**
 * Shopping lists, their entries and the item catalog in the local database. Writes run as
 * background tasks; their continuations decide on which thread they go on.
 */
public class ShoppingHelper {

    private static final String LIST_COLUMN = "shoppingList_id";

    private static ShoppingHelper instance;

    private final OrmLiteDatabaseHelper helper;

    private ShoppingHelper(Context context) {
        helper = OpenHelperManager.getHelper(context.getApplicationContext(), OrmLiteDatabaseHelper.class);
    }

    public static synchronized ShoppingHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShoppingHelper(context);
        }
        return instance;
    }

    private Dao<ShoppingList, Integer> lists() throws SQLException {
        return helper.getShoppingListDao();
    }

    private Dao<ShopItem, Integer> items() throws SQLException {
        return helper.getShoppingItemDao();
    }

    private Dao<ShoppingListShopItem, Integer> entries() throws SQLException {
        return helper.getShoppingListItemDao();
    }

    // Lists

    /**
     * All lists, each with its count of entries still to buy.
     */
    public List<ShoppingList> getShoppingLists() throws SQLException {
        List<ShoppingList> result = lists().queryForAll();
        for (ShoppingList list : result) {
            list.setCountOfActiveItems((int) entries().queryBuilder().where()
                    .eq(LIST_COLUMN, list.getId()).and().eq("state", 1).countOf());
        }
        return result;
    }

    public Task<ShoppingList> createShoppingList(final ShoppingList list) {
        return Task.callInBackground(() -> {
            lists().create(list);
            return list;
        });
    }

    /**
     * Saves the list's name.
     */
    public Task<Integer> updateShoppingList(final ShoppingList list) {
        return updateList(list, "name", list.getName());
    }

    /**
     * Saves whether the list is open (1) or done (0).
     */
    public Task<Integer> updateShoppingListState(final ShoppingList list) {
        return updateList(list, "state", list.getState());
    }

    private Task<Integer> updateList(final ShoppingList list, final String column, final Object value) {
        return Task.callInBackground(() -> {
            UpdateBuilder<ShoppingList, Integer> update = lists().updateBuilder();
            update.updateColumnValue(column, new SelectArg(value)).where().idEq(list.getId());
            return update.update();
        });
    }

    /**
     * Deletes the list with its entries.
     */
    public Task<Integer> deleteShoppingList(final ShoppingList list) {
        return Task.callInBackground(() -> lists().callBatchTasks(() -> {
            DeleteBuilder<ShoppingListShopItem, Integer> delete = entries().deleteBuilder();
            delete.where().eq(LIST_COLUMN, list.getId());
            delete.delete();
            return lists().deleteById(list.getId());
        }));
    }

    // Entries

    /**
     * The entries of a list, in the order they were added.
     */
    public List<ShoppingListShopItem> getShoppingList(ShoppingList list) throws Exception {
        return entries().queryBuilder().orderBy("id", true).where().eq(LIST_COLUMN, list.getId()).query();
    }

    public Task<ShoppingListShopItem> getShoppingListShopItemById(final int id) {
        return Task.callInBackground(() -> entries().queryForId(id));
    }

    /**
     * Adds an entry as it is; its list and item are stored first when they are new.
     */
    public Task<Integer> saveShoppingListShopItem(final ShoppingListShopItem entry) {
        return Task.callInBackground(() -> entries().create(entry));
    }

    /**
     * Adds an item with an amount to a list. A stored item of the same name is used again;
     * otherwise the item is stored as one of the user's own (type 1).
     */
    public Task<Integer> saveShopItem(final ShoppingList list, final ShopItem item, final String amount) {
        return Task.callInBackground(() -> {
            ShopItem stored = findShopItem(item.getName());
            if (stored == null) {
                item.setType(1);
                items().create(item);
                stored = item;
            }
            return entries().create(new ShoppingListShopItem(list, stored, amount, null));
        });
    }

    private ShopItem findShopItem(String name) throws SQLException {
        return items().queryBuilder().where().eq("name", new SelectArg(name.trim()))
                .and().ne("type", -1).queryForFirst();
    }

    /**
     * Saves the entry's state and amount.
     */
    public Task<Void> updateShoppingListShopItem(final ShoppingListShopItem entry) {
        return Task.callInBackground(() -> {
            entries().update(entry);
            return null;
        });
    }

    /**
     * Stores a photo (JPEG) for the entry with the given id.
     */
    public Task<Integer> updateShoppingListShopItem(final int id, final Bitmap image) {
        return Task.callInBackground(() -> {
            ShoppingListShopItem entry = entries().queryForId(id);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            entry.setImage(bytes.toByteArray());
            return entries().update(entry);
        });
    }

    /**
     * Saves an edited entry: a new item (no id yet) is stored first, then the entry's amount and
     * item.
     */
    public Task<ShoppingListShopItem> updateShopItem(final ShoppingListShopItem entry) {
        return Task.callInBackground(() -> {
            items().createOrUpdate(entry.getShopItem());
            entries().update(entry);
            return entry;
        });
    }

    public Task<Integer> deleteShoppingListShopItem(final ShoppingListShopItem entry) {
        return Task.callInBackground(() -> entries().delete(entry));
    }

    // Catalog

    /**
     * Items of one type whose name starts with the given text, sorted by name. An
     * empty text gives all items of the type.
     */
    public List<ShopItem> getShopItems(int type, String name) throws SQLException {
        return items().queryBuilder().orderBy("name", true).where()
                .eq("type", new SelectArg(type)).and()
                .like("name", new SelectArg((name == null ? "" : name.trim()) + "%")).query();
    }

    /**
     * Saves a catalog item, e.g. type -1 when the user deletes one of their own.
     */
    public Task<Integer> updateShopItem(final ShopItem item) {
        return Task.callInBackground(() -> items().update(item));
    }
}
