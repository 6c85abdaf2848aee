/*
 * Converts addable things into a Bundle holding three parallel lists (names, types, image URLs)
 * and turns such a bundle back into new ShoppingListShopItem objects. wrapItems and unWrapItems
 * share the three key constants, and both rely on index i of each list describing the same item.
 * One shared instance is offered, and it holds no state.
 */
package at.billa.service.model;

import android.os.Bundle;

import at.billa.service.domain.shoppinglist.model.ShopItem;
import at.billa.service.domain.shoppinglist.model.ShoppingListAddable;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Packs things to add to a shopping list into route extras and back into list entries.
 */
public class ShopItemBuilder {

    /**
     * These keys must match between wrapping and unwrapping; renaming one loses that part of the
     * data.
     */
    private static final String NAMES = "shop_item_names";
    private static final String TYPES = "shop_item_types";
    private static final String IMAGE_URLS = "shop_item_image_urls";

    private static final ShopItemBuilder INSTANCE = new ShopItemBuilder();

    public static ShopItemBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * With no arguments, the bundle holds three empty lists, which unWrapItems turns into no
     * entries.
     */
    public Bundle wrapItems(ShoppingListAddable... addables) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> types = new ArrayList<>();
        ArrayList<String> imageUrls = new ArrayList<>();
        // Filling all three lists in the same pass keeps them aligned. For example, the third
        // addable's name, type and image URL all sit at index 2.
        for (ShoppingListAddable addable : addables) {
            names.add(addable.getName());
            types.add(addable.getType());
            imageUrls.add(addable.getImageUrl());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(NAMES, names);
        bundle.putIntegerArrayList(TYPES, types);
        bundle.putStringArrayList(IMAGE_URLS, imageUrls);
        return bundle;
    }

    /**
     * New entries, without a list yet; an extras bundle without items gives none.
     */
    public List<ShoppingListShopItem> unWrapItems(Bundle extras) {
        List<ShoppingListShopItem> items = new ArrayList<>();
        ArrayList<String> names = extras == null ? null : extras.getStringArrayList(NAMES);
        if (names == null) {
            return items;
        }
        // Types and image URLs are expected to be present with at least as many elements as names.
        // This method does not check that.
        ArrayList<Integer> types = extras.getIntegerArrayList(TYPES);
        ArrayList<String> imageUrls = extras.getStringArrayList(IMAGE_URLS);
        for (int i = 0; i < names.size(); i++) {
            // Only the ShopItem is supplied. The other three constructor arguments are left null,
            // and the image URL is set separately.
            ShoppingListShopItem item = new ShoppingListShopItem(null, new ShopItem(names.get(i), types.get(i)), null, null);
            item.setImageUrl(imageUrls.get(i));
            items.add(item);
        }
        return items;
    }
}
