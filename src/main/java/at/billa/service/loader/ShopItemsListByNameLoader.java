/*
 * Loads, off the main thread, the shop items of one type that match a search text, by asking the
 * shared ShoppingHelper. Any exception is logged and turned into an empty list.
 */
package at.billa.service.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import at.billa.service.domain.shoppinglist.ShoppingHelper;
import at.billa.service.domain.shoppinglist.model.ShopItem;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.util.L;

/**
 * Suggestions: the items of one type whose name starts with the searched text.
 */
public class ShopItemsListByNameLoader extends AsyncTaskLoader<List<ShopItem>> {

    private final int type;
    /**
     * Volatile because the setter runs on the caller's thread while loadInBackground reads the
     * value on the worker thread. A new value takes effect on the next load only.
     */
    private volatile String shopItemSearchedName;

    public ShopItemsListByNameLoader(Context context, int type, String shopItemSearchedName) {
        super(context);
        this.type = type;
        this.shopItemSearchedName = shopItemSearchedName;
    }

    public void setShopItemSearchedName(String shopItemSearchedName) {
        this.shopItemSearchedName = shopItemSearchedName;
    }

    @Override
    public List<ShopItem> loadInBackground() {
        // Catching every exception keeps a failed query from reaching the loader callbacks; the
        // screen then gets an empty list instead.
        try {
            return ShoppingHelper.getInstance(getContext()).getShopItems(type, shopItemSearchedName);
        } catch (Exception e) {
            L.e(e);
            return new ArrayList<>();
        }
    }
}
