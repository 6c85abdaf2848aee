package at.billa.service.domain.shoppinglist.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An item name that lists refer to and suggestions offer. Type 1 marks the user's own items (the
 * only deletable ones), -1 a deleted one; the bundled catalog has the other types.
 */
@DatabaseTable(tableName = "shopitem")
public class ShopItem {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = true)
    private String name;

    @DatabaseField
    private int type;

    public ShopItem() {
    }

    public ShopItem(String name) {
        this.name = name;
    }

    public ShopItem(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
