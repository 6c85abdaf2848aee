/*
 * Stores a shopping list's name and state and carries the list between screens as a Parcelable.
 * The active-item count travels in the parcel too but has no column;
 * ShoppingHelper.getShoppingLists fills it by counting the list's entries in state 1.
 */
package at.billa.service.domain.shoppinglist.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A shopping list. State 1 is open, 0 done. An id set before the first save is kept, so imported
 * lists keep their old ids.
 */
@DatabaseTable(tableName = "shoppinglist")
public class ShoppingList implements Parcelable {

    /**
     * An id of 0 is left to the database to generate; any other value is inserted as given.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    @DatabaseField(canBeNull = true)
    private String name;

    /**
     * ShoppingHelper.updateShoppingListState writes only this column, and updateShoppingList
     * writes only the name.
     */
    @DatabaseField
    private int state;

    /**
     * Not stored: filled when lists are read.
     */
    private int countOfActiveItems;

    public ShoppingList() {
    }

    public ShoppingList(String name, int state) {
        this.name = name;
        this.state = state;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected ShoppingList(Parcel in) {
        id = in.readInt();
        name = in.readString();
        state = in.readInt();
        countOfActiveItems = in.readInt();
    }

    public static final Creator<ShoppingList> CREATOR = new Creator<ShoppingList>() {
        @Override
        public ShoppingList createFromParcel(Parcel in) {
            return new ShoppingList(in);
        }

        @Override
        public ShoppingList[] newArray(int size) {
            return new ShoppingList[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(state);
        dest.writeInt(countOfActiveItems);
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCountOfActiveItems() {
        return countOfActiveItems;
    }

    public void setCountOfActiveItems(int countOfActiveItems) {
        this.countOfActiveItems = countOfActiveItems;
    }
}
