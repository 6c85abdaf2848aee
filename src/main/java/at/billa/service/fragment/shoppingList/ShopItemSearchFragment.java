/*
 * Shows a swipeable set of shop-item sections for one shopping list, taken from the fragment
 * arguments, with a tab navigator bound to the pager. The parent fragment pushes search text into
 * update(), which hands it to the pager adapter and asks it to refresh its pages.
 */
package at.billa.service.fragment.shoppingList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.fragment.UpdateableFragment;
import at.billa.service.view.ToggleTabViewPageNavigator;
import at.billa.service.view.adapter.ShopItemsSectionsPagerAdapter;

import bg.billa.app.R;

import java.util.List;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectView;

public class ShopItemSearchFragment extends Fragment implements UpdateableFragment {

    private ShopItemsSectionsPagerAdapter mSectionsPagerAdapter;

    @InjectView(id = R.id.shops_item_lists_page_navigator) private ToggleTabViewPageNavigator toggleTabViewPageNavigator;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    @InjectView(id = R.id.pager) private ViewPager mViewPager;

    /**
     * Uses ShopItemsFragment's key, so both fragments read the list under the same argument name.
     */
    public static Fragment newInstance(ShoppingList shoppingList) {
        Fragment fragment = new ShopItemSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ShopItemsFragment.SHOPPING_LIST_KEY, shoppingList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_shop_search_view, container, false);
        // Injection binds the pager and navigator fields, so it has to run before they are used
        // below.
        Injector.inject(view, this);
        ShoppingList shoppingList = (ShoppingList) getArguments().get(ShopItemsFragment.SHOPPING_LIST_KEY);
        // The child fragment manager keeps any page fragments the adapter creates nested under
        // this fragment.
        mSectionsPagerAdapter = new ShopItemsSectionsPagerAdapter(getChildFragmentManager(), shoppingList);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        toggleTabViewPageNavigator.setViewPager(mViewPager);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void update(List list, Object... args) {
        // args[0] must be a String and the list argument is ignored; the adapter exists only after
        // onCreateView, so the view must have been created before this is called.
        String searchItem = (String) args[0];
        mSectionsPagerAdapter.setSearchedName(searchItem);
        mSectionsPagerAdapter.notifyDataSetChanged();
    }
}
