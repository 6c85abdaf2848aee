/*
 * Reads the entries of the shopping list fixed at construction through ShoppingHelper, on the
 * loader's worker thread.
 */
package at.billa.service.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import at.billa.service.domain.shoppinglist.ShoppingHelper;
import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.util.L;

/**
 * The entries of one shopping list; an empty list when reading fails.
 */
public class ShopItemsListLoader extends AsyncTaskLoader<List<ShoppingListShopItem>> {

    /**
     * Fixed for the loader's lifetime, so showing another list needs a new loader.
     */
    private final ShoppingList shoppingList;

    public ShopItemsListLoader(Context context, ShoppingList shoppingList) {
        super(context);
        this.shoppingList = shoppingList;
    }

    @Override
    public List<ShoppingListShopItem> loadInBackground() {
        // Any exception, not only a database error, is logged and replaced by an empty list, so a
        // failed read looks like a list with no entries.
        try {
            return ShoppingHelper.getInstance(getContext()).getShoppingList(shoppingList);
        } catch (Exception e) {
            L.e(e);
            return new ArrayList<>();
        }
    }
}
