package at.billa.service.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.fragment.UpdateableFragment;
import at.billa.service.fragment.shoppingList.ShopItemsSearchListFragment;

/**
 * Exactly two pages of suggestions for the searched name: position 0 the catalog (type 0), 1 the
 * user's own items (type 1).
 */
public class ShopItemsSectionsPagerAdapter extends FragmentStatePagerAdapter {

    private final ShoppingList shoppingList;
    private String searchedName = "";

    public ShopItemsSectionsPagerAdapter(FragmentManager fm, ShoppingList shoppingList) {
        super(fm);
        this.shoppingList = shoppingList;
    }

    public void setSearchedName(String searchedName) {
        this.searchedName = searchedName;
    }

    @Override
    public Fragment getItem(int position) {
        return ShopItemsSearchListFragment.newInstance(searchedName, position, shoppingList);
    }

    /**
     * Pushes the searched name into the existing pages on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof UpdateableFragment) {
            ((UpdateableFragment<?>) object).update(null, searchedName);
        }
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
