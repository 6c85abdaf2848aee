/*
 * Exercises ShoppingHelper against the database: lists are created, renamed, closed and deleted
 * together with their entries. The tests also cover typed names that match the catalog or become
 * the user's own items, entries that are ticked off, edited, given a photo and removed, and own
 * items that drop out of the suggestions. All operations return tasks, and the local await runs
 * them to completion before each assertion.
 */
package at.billa.service.domain.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.billa.service.AppTest;

import android.graphics.Bitmap;

import at.billa.service.domain.shoppinglist.model.ShopItem;
import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;

import java.util.List;

import bolts.Task;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShoppingHelperTest extends AppTest {

    private ShoppingHelper helper;

    @Before
    public void setUp() {
        // ShoppingHelper is a singleton, so every test uses the same instance with the application
        // context.
        helper = ShoppingHelper.getInstance(RuntimeEnvironment.getApplication());
    }


    /**
     * Waits for the task, then rethrows its error so that a background failure fails the test with
     * the original exception; otherwise it returns the result.
     */
    private static <T> T await(Task<T> task) throws Exception {
        task.waitForCompletion();
        if (task.isFaulted()) {
            throw task.getError();
        }
        return task.getResult();
    }

    @Test
    public void listsAreCreatedRenamedClosedAndDeletedWithTheirEntries() throws Exception {
        // The list returned by createShoppingList is the stored one, so later calls can refer to
        // it.
        ShoppingList list = await(helper.createShoppingList(new ShoppingList("Weekend", 1)));
        await(helper.saveShopItem(list, new ShopItem("Bread"), "1"));
        await(helper.saveShopItem(list, new ShopItem("Juice"), "2 l"));

        List<ShoppingList> lists = helper.getShoppingLists();
        assertEquals(1, lists.size());
        // Both new entries count as active, so the count is 2.
        assertEquals(2, lists.get(0).getCountOfActiveItems());

        list.setName("Party");
        await(helper.updateShoppingList(list));
        list.setState(0);
        // The state has its own update call, separate from updateShoppingList.
        await(helper.updateShoppingListState(list));
        ShoppingList stored = helper.getShoppingLists().get(0);
        assertEquals("Party", stored.getName());
        assertEquals(0, stored.getState());

        await(helper.deleteShoppingList(list));
        assertTrue(helper.getShoppingLists().isEmpty());
        // Deleting the list is also expected to remove its entries.
        assertTrue(helper.getShoppingList(list).isEmpty());
    }

    @Test
    public void typedItemsReuseTheCatalogOrBecomeOwnItems() throws Exception {
        ShoppingList list = await(helper.createShoppingList(new ShoppingList("Weekend", 1)));
        await(helper.saveShopItem(list, new ShopItem("Milk"), "2 l"));
        // A name that is not in the catalog is saved with a null amount.
        await(helper.saveShopItem(list, new ShopItem("Grandma's jam"), null));

        List<ShoppingListShopItem> entries = helper.getShoppingList(list);
        // Milk matches the catalog, so its entry keeps catalog type 0 along with its amount.
        assertEquals(0, entries.get(0).getShopItem().getType());
        assertEquals("2 l", entries.get(0).getAmount());
        // The lowercase prefix "gr" is expected to find the own item of type 1, Grandma's jam, so
        // the search ignores case.
        assertEquals("Grandma's jam", helper.getShopItems(1, "gr").get(0).getName());
        assertEquals("Milk", helper.getShopItems(0, "Mil").get(0).getName());
    }

    @Test
    public void entriesAreTickedEditedGivenAPhotoAndRemoved() throws Exception {
        ShoppingList list = await(helper.createShoppingList(new ShoppingList("Weekend", 1)));
        ShoppingListShopItem entry = new ShoppingListShopItem(list, new ShopItem("Eggs", 1), "6", null);
        await(helper.saveShoppingListShopItem(entry));

        // State 0 ticks the entry off, so the active count drops from 1 to 0.
        entry.setState(0);
        await(helper.updateShoppingListShopItem(entry));
        assertEquals(0, helper.getShoppingLists().get(0).getCountOfActiveItems());

        ShopItem renamed = new ShopItem("Quail eggs", 1);
        entry.setShopItem(renamed);
        entry.setAmount("12");
        // updateShopItem is expected to store both the new item name and the entry's new amount.
        await(helper.updateShopItem(entry));

        // Attaches a 4x4 bitmap by entry id, and the test expects it back from getImage.
        await(helper.updateShoppingListShopItem(entry.getId(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        ShoppingListShopItem stored = await(helper.getShoppingListShopItemById(entry.getId()));
        assertEquals("Quail eggs", stored.getShopItem().getName());
        assertEquals("12", stored.getAmount());
        assertNotNull(stored.getImage());

        await(helper.deleteShoppingListShopItem(stored));
        assertTrue(helper.getShoppingList(list).isEmpty());
    }

    @Test
    public void deletedOwnItemsLeaveTheSuggestions() throws Exception {
        ShoppingList list = await(helper.createShoppingList(new ShoppingList("Weekend", 1)));
        await(helper.saveShopItem(list, new ShopItem("Grandma's jam"), null));
        ShopItem own = helper.getShopItems(1, "").get(0);

        // Setting the type to -1 is expected to remove the own item from the type-1 suggestions.
        own.setType(-1);
        await(helper.updateShopItem(own));

        assertTrue(helper.getShopItems(1, "").isEmpty());
    }
}
