/*
 * Reads all shopping lists through ShoppingHelper on the loader's worker thread.
 */
package at.billa.service.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import at.billa.service.domain.shoppinglist.ShoppingHelper;
import at.billa.service.domain.shoppinglist.model.ShoppingList;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.util.L;

/**
 * All shopping lists with their counts of open entries; an empty list when reading fails.
 */
public class ShoppingListLoader extends AsyncTaskLoader<List<ShoppingList>> {

    public ShoppingListLoader(Context context) {
        super(context);
    }

    @Override
    public List<ShoppingList> loadInBackground() {
        // Any failure is logged and becomes an empty list, which the screen cannot tell apart from
        // having no lists.
        try {
            return ShoppingHelper.getInstance(getContext()).getShoppingLists();
        } catch (Exception e) {
            L.e(e);
            return new ArrayList<>();
        }
    }
}
