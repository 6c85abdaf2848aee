/*
 * Stores one line of a shopping list and links a list and a catalog item by their ids. With
 * foreignAutoRefresh, reading an entry also loads its list and item.
 */
package at.billa.service.domain.shoppinglist.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An entry of a shopping list: an item with its amount, state (1 to buy, 0 bought) and an optional
 * photo or image URL (a flyer page).
 */
@DatabaseTable(tableName = "shoppinglistshopitem")
public class ShoppingListShopItem {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Stored in a shoppingList_id column, the name ShoppingHelper queries and deletes by; renaming
     * this field changes that column.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = false)
    private ShoppingList shoppingList;

    /**
     * The item must already have an id when the entry is created, so ShoppingHelper.saveShopItem
     * stores a new item first.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = false)
    private ShopItem shopItem;

    @DatabaseField(canBeNull = true)
    private String amount;

    /**
     * New entries start as to buy, so they count toward the list's active items.
     */
    @DatabaseField
    private int state = 1;

    /**
     * ShoppingHelper.updateShoppingListShopItem fills this with the photo as JPEG bytes at quality
     * 90.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.BYTE_ARRAY)
    private byte[] image;

    @DatabaseField(canBeNull = true)
    private String imageUrl;

    public ShoppingListShopItem() {
    }

    /**
     * The image URL is not set here and stays null until setImageUrl is called.
     */
    public ShoppingListShopItem(ShoppingList shoppingList, ShopItem shopItem, String amount, byte[] image) {
        this.shoppingList = shoppingList;
        this.shopItem = shopItem;
        this.amount = amount;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public ShoppingList getShoppingList() {
        return shoppingList;
    }

    public void setShoppingList(ShoppingList shoppingList) {
        this.shoppingList = shoppingList;
    }

    public ShopItem getShopItem() {
        return shopItem;
    }

    public void setShopItem(ShopItem shopItem) {
        this.shopItem = shopItem;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
