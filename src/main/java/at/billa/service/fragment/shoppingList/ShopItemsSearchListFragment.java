/*
 * Shows the shop items that match a search name and item type, and turns the activity's shared
 * entry field into a new shopping list entry. A loader registered with the activity under a random
 * id fills the result list; update swaps the search term on that same loader instance and reloads
 * it. Tapping a result writes "name : " into the field and stores that ShopItem as the field's
 * tag. The add button or the Done/Enter key then parses the field text. If an item was picked, the
 * text is saved as a list entry; if not, it is saved as a new shop item with an amount. After
 * either save, the loader registered under ShopItemsFragment's id is forced to reload. The
 * arguments must come from newInstance, because onCreateView reads them back by key.
 */
package at.billa.service.fragment.shoppingList;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.domain.shoppinglist.ShoppingHelper;
import at.billa.service.domain.shoppinglist.model.ShopItem;
import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;
import at.billa.service.fragment.UpdateableFragment;
import at.billa.service.loader.ShopItemsListByNameLoader;
import at.billa.service.utils.ShoppingListAmountParser;
import at.billa.service.utils.UIUtils;
import at.billa.service.view.adapter.DividerItemDecoration;
import at.billa.service.view.adapter.ShopItemsRecycleAdapter;

import bg.billa.app.R;

import bolts.Continuation;
import bolts.Task;

import java.util.List;
import java.util.Random;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

/**
 * Implements UpdateableFragment so that a host can push a new search term through update after the
 * view exists.
 */
public class ShopItemsSearchListFragment extends  Fragment implements UpdateableFragment<ShopItem> {

    @InjectView(id = R.id.shop_item_list)
    private RecyclerView mShopItemListView;

    private ShopItemsRecycleAdapter mAdapter;

    private LoaderManager.LoaderCallbacks<List<ShopItem>> mCallback;

    @InjectDependency
    private ShoppingHelper shoppingListHelper;

    /**
     * Taken from the arguments and handed to both the loader and the adapter.
     */
    private int mShopItemType;

    private String mShopItemSearchedName;
    private ShopItemsListByNameLoader mShopItemListLoader;
    private List<ShopItem> mData;
    /**
     * Assigned per view in onCreateView; the same id is used by initLoader, the adapter, update
     * and onDestroyView.
     */
    private int SHOPS_ITEMS_LOADER_ID;
    /**
     * An EditText from the activity's layout, not from this fragment's layout. Its tag holds the
     * ShopItem last tapped in the results, and the tagged save path sets it back to null.
     */
    private EditText newShoppingListED;
    private ShoppingListAmountParser amountParser;
    private ShoppingList mShoppingList;
    private InputMethodManager imm;
    private View searchView;

    /**
     * Stores the values under the keys that onCreateView reads back; name is the initial search
     * term for the loader.
     */
    public static Fragment newInstance(String name, int type, ShoppingList shoppingList) {

        Fragment fragment = new ShopItemsSearchListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SHOP_ITEM_TYPE", type);

        bundle.putString("SHOP_ITEM_NAME", name);
        bundle.putParcelable("SHOPPING_LIST_KEY", shoppingList);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each result row carries its ShopItem as the view tag. Tapping "Milk" sets the text "Milk : "
     * and puts the cursor at 7, so the user types the amount next.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShopItem shopItem = (ShopItem) view.getTag();
            if (shopItem != null) {
                newShoppingListED.setTag(shopItem);
                String shopItemName = shopItem.getName() + " : ";
                newShoppingListED.setText(shopItemName);
                newShoppingListED.setSelection(shopItemName.length());
                newShoppingListED.requestFocus();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_shop_items_list, container, false);
        // Fills the @InjectView and @InjectDependency fields, so it must run before
        // mShopItemListView or shoppingListHelper is used.
        Injector.inject(rootView, this);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // nextInt(1000000) gives an id from 0 to 999999, so each new view registers its own loader
        // with the activity's LoaderManager.
        SHOPS_ITEMS_LOADER_ID= new Random().nextInt(1000000);
        mShopItemType = getArguments().getInt("SHOP_ITEM_TYPE");
        mShopItemSearchedName = getArguments().getString("SHOP_ITEM_NAME");
        mShoppingList = (ShoppingList) getArguments().get("SHOPPING_LIST_KEY");
        // Built with the current shopping list; getShoppingListShopItem uses it for both input
        // forms.
        amountParser = new ShoppingListAmountParser(getContext(), mShoppingList);
        // The search panel and the entry field are looked up in the activity, so the activity's
        // layout must contain them.
        searchView = getActivity().findViewById(R.id.search_shop_items_view);


        newShoppingListED = getActivity().findViewById(R.id.new_shoppint_list_et);
        ImageView addNewItem = getActivity().findViewById(R.id.add_new_item);

        addNewItem.setContentDescription(getString(R.string.add_shop_item));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mShopItemListView.setLayoutManager(linearLayoutManager);
        mAdapter = new ShopItemsRecycleAdapter(getActivity(), listener, SHOPS_ITEMS_LOADER_ID, shoppingListHelper, mShopItemType);
        mShopItemListView.setAdapter(mAdapter);
        mShopItemListView.setHasFixedSize(true);
        mShopItemListView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
        mShopItemListView.setItemAnimator(new DefaultItemAnimator());

        // Must run before initLoader, because initLoader receives mCallback and onCreateLoader
        // returns the loader built in setCallback. forceLoad starts the first search at once.
        setCallback();
        getActivity().getSupportLoaderManager().initLoader(SHOPS_ITEMS_LOADER_ID, null, mCallback).forceLoad();

        addNewItem.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.billa_yellow_primary), PorterDuff.Mode.SRC_ATOP));
        addNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same parsing and saving as addNewItem, but the keyboard, focus and search panel
                // are left as they are.
                String item = newShoppingListED.getText().toString();
                final ShoppingListShopItem shopItem = getShoppingListShopItem(item);

                if (shopItem == null) {
                    return;
                }

                if (!TextUtils.isEmpty(item)) {
                    if (newShoppingListED.getTag() != null) {
                        ShopItem chosenItem = (ShopItem) newShoppingListED.getTag();
                        // Compares the whole text, amount included, with the picked name. For
                        // "Milk : 2" against "Milk" this is false, and the item keeps what
                        // getShoppingListShopItem gave it. That is the picked ShopItem itself when
                        // the name before the colon matches exactly.
                        if (item.equalsIgnoreCase(chosenItem.getName())) {
                            shopItem.getShopItem().setId(chosenItem.getId());
                        }
                        // Saves a list entry for the picked item; the untagged branch instead
                        // saves the item and its amount through saveShopItem.
                        shoppingListHelper.saveShoppingListShopItem(shopItem).onSuccess(new Continuation<Integer, Void>() {
                            @Override
                            public Void then(Task<Integer> task) throws Exception {
                                // The continuation runs on the UI thread executor because it
                                // touches views. It reloads the list held under
                                // ShopItemsFragment's loader id so that the saved entry appears.
                                getActivity().getSupportLoaderManager().getLoader(ShopItemsFragment.SHOP_ITEMS_LIST_LOADER_ID).forceLoad();
                                newShoppingListED.setTag(null);
                                UIUtils.clearEditTextWithAnimation(newShoppingListED);
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    } else {
                        ShopItem itemToSave = shopItem.getShopItem();
                        shoppingListHelper.saveShopItem(mShoppingList, itemToSave, shopItem.getAmount()).onSuccess(new Continuation<Integer, Void>() {
                            @Override
                            public Void then(Task<Integer> task) throws Exception {
                                getActivity().getSupportLoaderManager().getLoader(ShopItemsFragment.SHOP_ITEMS_LIST_LOADER_ID).forceLoad();

                                UIUtils.clearEditTextWithAnimation(newShoppingListED);

                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);

                    }
                }
            }
        });

        // Done from the keyboard or a hardware Enter both go through addNewItem.
        newShoppingListED.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    return addNewItem(textView.getText().toString());
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * Parses and saves like the add button, and on success also hides the keyboard, clears focus
     * and hides the search panel. It returns false on every path, so the editor action is reported
     * as not handled.
     */
    private boolean addNewItem(String item) {
        final ShoppingListShopItem shopItem = getShoppingListShopItem(item);

        if (shopItem == null) {
            return false;
        }

        if (!TextUtils.isEmpty(item)) {
            if (newShoppingListED.getTag() != null) {
                ShopItem chosenItem = (ShopItem) newShoppingListED.getTag();
                if (item.equalsIgnoreCase(chosenItem.getName())) {
                    shopItem.getShopItem().setId(chosenItem.getId());
                }
                shoppingListHelper.saveShoppingListShopItem(shopItem).onSuccess(new Continuation<Integer, Void>() {
                    @Override
                    public Void then(Task<Integer> task) throws Exception {

                        imm.hideSoftInputFromWindow(newShoppingListED.getWindowToken(), 0);
                        newShoppingListED.setTag(null);
                        UIUtils.clearEditTextWithAnimation(newShoppingListED);
                        newShoppingListED.clearFocus();
                        searchView.setVisibility(View.GONE);
                        getActivity().getSupportLoaderManager().getLoader(ShopItemsFragment.SHOP_ITEMS_LIST_LOADER_ID).forceLoad();

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } else {
                ShopItem itemToSave = shopItem.getShopItem();
                shoppingListHelper.saveShopItem(mShoppingList, itemToSave, shopItem.getAmount()).onSuccess(new Continuation<Integer, Void>() {
                    @Override
                    public Void then(Task<Integer> task) throws Exception {
                        // Logs the integer result of the save.
                        L.d("" + task.getResult());
                        UIUtils.clearEditTextWithAnimation(newShoppingListED);
                        imm.hideSoftInputFromWindow(newShoppingListED.getWindowToken(), 0);
                        newShoppingListED.clearFocus();
                        searchView.setVisibility(View.GONE);
                        getActivity().getSupportLoaderManager().getLoader(ShopItemsFragment.SHOP_ITEMS_LIST_LOADER_ID).forceLoad();

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

            }

            return false;
        }

        return false;
    }

    /**
     * Returns null for null, empty or whitespace-only text. Text without a colon is parsed
     * entirely by amountParser.parseString.
     */
    private ShoppingListShopItem getShoppingListShopItem(String item) {
        if (TextUtils.isEmpty(item) || TextUtils.isEmpty(item.trim())) {
            return null;
        }
        ShoppingListShopItem shopItem;
        // input in the form "name : amount"
        if (item.contains(":")) {
            // The split happens at the first colon only. For "Milk : 2", index is 5, amount is "
            // 2" and name is "Milk", trimmed so that a picked suggestion matches below.
            int index = item.indexOf(":");
            String amount = item.substring(index + 1);
            // The amount part goes through insertSpaceForAmount before it is stored on the entry.
            amount = amountParser.insertSpaceForAmount(amount);
            String name = item.substring(0, item.indexOf(":")).trim();

            ShopItem chosenItem = (ShopItem) newShoppingListED.getTag();
            // A fresh ShopItem is made when nothing was picked or the names differ. This equals
            // check is case-sensitive, unlike the equalsIgnoreCase checks in the save paths.
            if (chosenItem == null || !chosenItem.getName().equals(name)) {
                chosenItem = new ShopItem(name, 1);
            }

            shopItem = new ShoppingListShopItem(mShoppingList, chosenItem, amount, null);
        } else {
            shopItem = amountParser.parseString(item);
        }
        return shopItem;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view registers a loader under a new id with the activity, so it is removed here.
        getActivity().getSupportLoaderManager().destroyLoader(SHOPS_ITEMS_LOADER_ID);
    }

    /**
     * Keeps one loader instance in mShopItemListLoader so that update can change its search term
     * in place. onCreateLoader hands out that instance instead of building a new one.
     */
    protected void setCallback() {
        mShopItemListLoader = new ShopItemsListByNameLoader(getActivity(), mShopItemType, mShopItemSearchedName);
        mCallback = new LoaderManager.LoaderCallbacks<List<ShopItem>>() {
            @Override
            public Loader<List<ShopItem>> onCreateLoader(int i, Bundle bundle) {

                return mShopItemListLoader;

            }

            @Override
            public void onLoadFinished(Loader<List<ShopItem>> loader, List<ShopItem> shopItems) {

                // Keeps the latest result list; the adapter receives the same list and redraws
                // fully.
                mData = shopItems;
                mAdapter.setData(shopItems);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoaderReset(Loader<List<ShopItem>> listLoader) {
                L.d("onLoaderReset");
            }
        };
    }

    /**
     * The data argument is not used; args[0] must be the new search term as a String. It only
     * works after onCreateView, since the loader is built there.
     */
    @Override
    public void update(List<ShopItem> data, Object... args) {
        mShopItemSearchedName = (String) args[0];
        mShopItemListLoader.setShopItemSearchedName(mShopItemSearchedName);
        getActivity().getSupportLoaderManager().getLoader(SHOPS_ITEMS_LOADER_ID).forceLoad();
    }
}
