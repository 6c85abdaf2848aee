/*
 * Yellow-themed host for the shopping-list screens: an overview of lists and an items fragment for
 * one list. It puts a title into the toolbar's custom slot and, after recreation, reopens the list
 * that was showing by reading it back from the saved-state bundle. Toolbar up and back presses go
 * through moveBack, which steps from the items fragment back to the overview and finishes the
 * activity from the overview.
 */
package at.billa.service.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import at.billa.service.activity.themes.ActivityYellow;
import at.billa.service.config.Config;
import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.fragment.shoppingList.ShopItemsFragment;
import at.billa.service.fragment.shoppingList.ShoppingListFragment;

import bg.billa.app.R;

import org.droidparts.util.ui.ViewUtils;

public class ShoppingListActivity extends ActivityYellow {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title layout is inflated into the toolbar's custom content only when the title view
        // is not already there, so it is never attached twice.
        TextView toolbarTitle = ViewUtils.findViewById(getToolbar(), R.id.toolbar_shopping_list_tv_title);
        if (toolbarTitle == null) {
            View customContent = LayoutInflater.from(this).inflate(R.layout.toolbar_shopping_list, getToolbarCustomContent(), true);
            toolbarTitle = ViewUtils.findViewById(customContent, R.id.toolbar_shopping_list_tv_title);
        }

        toolbarTitle.setText(R.string.quickbar_ekl);

        ShoppingList savedShopItemList = null;
        if (savedInstanceState != null) {
            savedShopItemList = savedInstanceState.getParcelable("SAVED_STATE_FRAGMENT");
        }
        // A saved list reopens its items fragment directly; the key is then cleared in the bundle.
        if (savedShopItemList != null) {
            replaceContent(ShopItemsFragment.newInstance(savedShopItemList), false);
            savedInstanceState.putParcelable("SAVED_STATE_FRAGMENT", null);
            super.onSaveInstanceState(savedInstanceState);
        } else {
            replaceContent(ShoppingListFragment.newInstance(), false);
        }
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> moveBack());
    }

    @Override
    public void setBackground(Config config) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the items fragment's current list is saved; the overview needs no state to be
        // rebuilt.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(content.getId());
        if (currentFragment != null && currentFragment instanceof ShopItemsFragment) {
            ShoppingList currentList = ((ShopItemsFragment) currentFragment).getCurrentList();
            outState.putParcelable("SAVED_STATE_FRAGMENT", currentList);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        View shopItemsSearchView = findViewById(R.id.search_shop_items_view);
        EditText editText = findViewById(R.id.new_shoppint_list_et);

        if (shopItemsSearchView != null && shopItemsSearchView.getVisibility() == View.VISIBLE) {
            shopItemsSearchView.setVisibility(View.GONE);
            if (editText != null) {
                editText.setText("");
                editText.setTag(null);
            }
        } else {
            moveBack();
            super.onBackPressed();
        }
    }

    /**
     * From the items fragment a fresh overview replaces it without a back-stack entry; from the
     * overview the activity finishes. With any other fragment, or none, nothing happens.
     */
    private void moveBack() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(content.getId());

        if (currentFragment != null && currentFragment instanceof ShopItemsFragment) {
            replaceContent(ShoppingListFragment.newInstance(), false);
        } else if (currentFragment != null && currentFragment instanceof ShoppingListFragment) {
            finish();
        }
    }
}
