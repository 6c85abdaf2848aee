/*
 * Shows shop items by name in a RecyclerView; tapping a name goes to a caller-supplied listener,
 * with the ShopItem set as the view's tag. When both the adapter's type and the item's type are 1,
 * a delete button asks for confirmation. On confirm it sets the item's type to -1, saves it
 * through ShoppingHelper and forces the activity's loader with the given id to load again. The
 * adapter never edits its own list; new data arrives through setData.
 */
package at.billa.service.view.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.domain.shoppinglist.ShoppingHelper;
import at.billa.service.domain.shoppinglist.model.ShopItem;
import at.billa.service.view.viewHolders.ShopItemViewHolder;

import bg.billa.app.R;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.Injector;

public class ShopItemsRecycleAdapter extends RecyclerView.Adapter<ShopItemViewHolder> {


    private List<ShopItem> data = new ArrayList<>();
    private View.OnClickListener listener;
    /**
     * Id of the loader in the activity's support LoaderManager that gets forceLoad after a delete;
     * that loader must be registered there by then.
     */
    private int SHOPS_ITEMS_LOADER_ID;
    private ShoppingHelper shoppingListHelper;
    private FragmentActivity activity;
    private int mShopItemType;

    public ShopItemsRecycleAdapter(FragmentActivity activity, View.OnClickListener listener,
                                   int SHOPS_ITEMS_LOADER_ID, ShoppingHelper shoppingListHelper,
                                   int shopItemType) {
        Injector.inject(activity, this);
        this.activity = activity;
        this.listener = listener;
        this.SHOPS_ITEMS_LOADER_ID = SHOPS_ITEMS_LOADER_ID;
        this.shoppingListHelper = shoppingListHelper;
        this.mShopItemType = shopItemType;
    }

    /**
     * Keeps the passed list itself, not a copy, and does not notify the RecyclerView.
     */
    public void setData(List<ShopItem> data) {
        this.data = data;
    }

    @Override
    public ShopItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_item, parent, false);
        return new ShopItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShopItemViewHolder holder, int position) {
        final ShopItem shopItem = data.get(position);
        holder.shopItemNameTV.setText(shopItem.getName());
        // One listener is shared by every row; it tells rows apart by the ShopItem stored as the
        // tag.
        holder.shopItemNameTV.setOnClickListener(listener);
        holder.shopItemNameTV.setTag(shopItem);
        // Despite its name, this removes nothing; it only sets the delete button's visibility and
        // click handler for this row.
        removeShopItem(holder, shopItem);
    }

    /**
     * Both branches set visibility because holders are recycled, and a row that showed the button
     * would otherwise keep it.
     */
    private void removeShopItem(ShopItemViewHolder shopItemViewHolder, final ShopItem shopItem) {
        // For any other type combination the delete button is hidden.
        if (mShopItemType == 1
                && shopItem.getType() == 1) {
            shopItemViewHolder.deleteItem.setVisibility(View.VISIBLE);
            shopItemViewHolder.deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new confirmation dialog is built on each tap, using the activity for
                    // context and strings.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.delete_shop_item_message));
                    builder.setPositiveButton(activity.getString(R.string.remove_shop_item_message), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int id) {
                            // mark the item as deleted
                            shopItem.setType(-1);
                            // The continuation runs only if the update succeeds; the in-memory
                            // type is already -1 either way. The Integer result is ignored.
                            shoppingListHelper.updateShopItem(shopItem).onSuccess(new Continuation<Integer, Void>() {
                                @Override
                                public Void then(Task<Integer> task) throws Exception {
                                    // This is how the list reflects the change: the loader with
                                    // this id loads again, since the adapter's data is not edited
                                    // here.
                                    activity.getSupportLoaderManager()
                                            .getLoader(SHOPS_ITEMS_LOADER_ID).forceLoad();
                                    dialog.dismiss();
                                    return null;
                                }
                            });
                        }
                    });
                    builder.setNegativeButton(activity.getString(R.string.keep_shop_item_message), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        } else {
            shopItemViewHolder.deleteItem.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // setData(null) makes this branch return zero rows.
        if (data == null) {
            return 0;
        }
        return data.size();
    }
}
