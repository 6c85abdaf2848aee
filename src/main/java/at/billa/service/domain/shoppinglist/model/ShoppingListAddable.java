package at.billa.service.domain.shoppinglist.model;

/**
 * Something that can be put on a shopping list from another screen, e.g. a flyer page.
 */
public interface ShoppingListAddable {

    int getType();

    String getName();

    String getImageUrl();
}
