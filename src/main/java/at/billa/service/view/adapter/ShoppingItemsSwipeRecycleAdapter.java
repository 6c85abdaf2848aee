/*
 * Shows the items of one shopping list as swipeable RecyclerView rows, with open items first, then
 * a header row, then done items. setData sorts the items by state into two lists and caches their
 * sizes, and onBindViewHolder uses those sizes to turn each position into an open item, the header
 * row or a done item. Item rows show the name, amount, a check control and an image, taken from
 * stored bytes or loaded by Picasso from a URL. Swipe actions toggle, delete, attach a picture or
 * edit a row inline, and each change is saved through the injected ShoppingHelper as a Bolts task.
 * After a successful save the list loader is forced to reload; these handlers never rearrange the
 * adapter's own lists.
 */
package at.billa.service.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import at.billa.service.activity.ShopItemImageActivity;
import at.billa.service.domain.shoppinglist.ShoppingHelper;
import at.billa.service.domain.shoppinglist.model.ShopItem;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;
import at.billa.service.fragment.shoppingList.ShopItemsFragment;
import at.billa.service.utils.ImagePicker;
import at.billa.service.utils.UIUtils;
import at.billa.service.view.viewHolders.ShopItemViewSwipeHolder;

import bg.billa.app.R;

import bolts.Continuation;
import bolts.Task;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;

/**
 * Position layout: positions 0 to unSelectedDataCount - 1 are open items, position
 * unSelectedDataCount is the header row (only when there are done items), and the done items
 * follow. Both the fragment's activity and mContext are used as an Activity and as a
 * FragmentActivity, so the fragment must belong to a FragmentActivity.
 */
public class ShoppingItemsSwipeRecycleAdapter extends RecyclerSwipeAdapter<ShopItemViewSwipeHolder> {


    /**
     * Filled by Injector.inject in the constructor; both fields are null before that call.
     */
    @InjectDependency
    private ShoppingHelper shoppingListHelper;
    @InjectDependency
    private Picasso picasso;

    private Context mContext;
    private Fragment mFragment;
    private InputMethodManager imm;
    /**
     * These counts are cached from the two lists in setData, and every position calculation in
     * onBindViewHolder reads them. count also includes the header row.
     */
    private int unSelectedDataCount = 0;
    private int selectedDataCount = 0;
    private int count = 0;
    private List<ShoppingListShopItem> selectedData = new ArrayList<>();
    private List<ShoppingListShopItem> unSelectedData = new ArrayList<>();

    public ShoppingItemsSwipeRecycleAdapter(Fragment fragment) {
        super();
        this.mContext = fragment.getActivity();
        this.mFragment = fragment;
        imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        Injector.inject(mContext, this);
    }

    /**
     * Rebuilds both lists and all three counts from scratch. It does not notify the RecyclerView,
     * so the caller must notify it for the new rows to appear.
     */
    public void setData(List<ShoppingListShopItem> data) {
        this.selectedData.clear();
        this.unSelectedData.clear();
        this.count = 0;

        this.selectedDataCount = 0;
        this.unSelectedDataCount = 0;

        // state 1: still to buy, state 0: done; other states are not shown
        for (ShoppingListShopItem shoppingListShopItem : data) {
            switch (shoppingListShopItem.getState()) {
                case 1:
                    unSelectedData.add(shoppingListShopItem);
                    break;
                case 0:
                    selectedData.add(shoppingListShopItem);
                    break;
                default:
                    break;
            }
        }
        this.selectedDataCount = selectedData.size();
        this.unSelectedDataCount = unSelectedData.size();
        // The extra 1 is the header row, which is only present when something is done. Example: 3
        // open and 2 done give 3 + 2 + 1 = 6 rows; 3 open and 0 done give 3 rows and no header.
        this.count = unSelectedDataCount + selectedDataCount + (selectedDataCount > 0 ? 1 : 0);
    }

    @Override
    public ShopItemViewSwipeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_swipe_item, parent, false);
        return new ShopItemViewSwipeHolder(view);
    }

    @Override
    public void onBindViewHolder(final ShopItemViewSwipeHolder recycleViewHolder, final int position) {
        mItemManger.bindView(recycleViewHolder.swipeLayout, position);
        // A holder left in edit mode shows its name again, for the splitter and for an item.
        recycleViewHolder.shopItemNameTV.setVisibility(View.VISIBLE);
        recycleViewHolder.itemTitleET.setVisibility(View.GONE);

        // count - selectedDataCount - 1 equals unSelectedDataCount. Example: 3 open and 2 done
        // give count 6 and 6 - 2 - 1 = 3, so positions 0 to 2 are open items, 3 is the header and
        // 4 to 5 are done items.
        if (selectedDataCount > 0 && position == count - selectedDataCount - 1) { //This is the splitter!
            // The header row cannot be swiped. It hides the amount, image and selector, uses a
            // taller divider (height 4), and aligns its text to the bottom. Holders are recycled,
            // so the item path below has to undo each of these changes.
            recycleViewHolder.swipeLayout.setSwipeEnabled(false);
            recycleViewHolder.shopItemAmountTV.setVisibility(View.INVISIBLE);
            recycleViewHolder.itemImage.setVisibility(View.GONE);
            recycleViewHolder.itemSelector.setVisibility(View.GONE);
            recycleViewHolder.shopItemNameTV.setText(R.string.shopItemListMultiHeader);
            recycleViewHolder.shopItemNameTV.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            recycleViewHolder.shopItemNameTV.setTextColor(ContextCompat.getColor(mContext, R.color.black_transparent_50));
            recycleViewHolder.shopItemNameTV.setPadding(0, 0, 0, 10);
            ((RelativeLayout.LayoutParams) recycleViewHolder.shopItemInfo.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recycleViewHolder.divider.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            lp.height = 4;
            // Returns before any item data or click listener is bound, because the header row has
            // no model.
            return;
        }
        // Re-enabled on every item bind, because this holder may have shown the header row
        // earlier.
        recycleViewHolder.swipeLayout.setSwipeEnabled(true);

        ((RelativeLayout.LayoutParams) recycleViewHolder.shopItemInfo.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        recycleViewHolder.shopItemInfo.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        recycleViewHolder.shopItemNameTV.setPadding(0,0,0,0);
        recycleViewHolder.shopItemNameTV.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recycleViewHolder.divider.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        lp.height = 1;
        recycleViewHolder.shopItemAmountTV.setVisibility(View.VISIBLE);
        recycleViewHolder.itemImage.setVisibility(View.VISIBLE);
        recycleViewHolder.itemSelector.setVisibility(View.VISIBLE);

        ShoppingListShopItem shoppingListShopItem;
        // Open items map directly to their index. They are drawn opaque in a dark colour, while
        // done items are drawn faded at 0.75 alpha.
        if (position < unSelectedDataCount) {
            shoppingListShopItem = unSelectedData.get(position);
            recycleViewHolder.shopItemNameTV.setTextColor(ContextCompat.getColor(mContext, R.color.billa_grey_dark_2));
            recycleViewHolder.shopItemAmountTV.setTextColor(ContextCompat.getColor(mContext, R.color.billa_grey_dark_2));
            recycleViewHolder.rootView.setAlpha(1f);
            recycleViewHolder.itemSelector.setHighlightColor(ContextCompat.getColor(mContext,R.color.billa_grey_dark_2));
            recycleViewHolder.itemSelector.setAlpha(1f);
        } else {
            // Skips the open items and the header row. Example: with 3 open items, position 4
            // gives selectedData index 4 - 3 - 1 = 0.
            shoppingListShopItem = selectedData.get(position - unSelectedDataCount - 1);
            recycleViewHolder.shopItemNameTV.setTextColor(ContextCompat.getColor(mContext, R.color.black_transparent_60));
            recycleViewHolder.shopItemAmountTV.setTextColor(ContextCompat.getColor(mContext, R.color.black_transparent_60));
            recycleViewHolder.rootView.setAlpha(0.75f);
            recycleViewHolder.itemSelector.setHighlightColor(ContextCompat.getColor(mContext,R.color.billa_grey_light_5));
            recycleViewHolder.itemSelector.setAlpha(0.75f);
        }

        // When there is an amount, the name is capped at half the screen width. The image branches
        // below may narrow it further. Example: a 1080 px wide screen gives 540 px.
        if (!TextUtils.isEmpty(shoppingListShopItem.getAmount()))
            recycleViewHolder.shopItemNameTV.setMaxWidth(UIUtils.getDisplayMetrics(mContext).widthPixels / 2);

        // The tag carries the model to startImageView, which reads it back from the clicked view.
        recycleViewHolder.itemImage.setTag(shoppingListShopItem);
        recycleViewHolder.itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImageView(v);
            }
        });

        // The amount is capped at a third of the screen width, for example 360 px on a 1080 px
        // wide screen.
        recycleViewHolder.shopItemAmountTV.setMaxWidth(UIUtils.getDisplayMetrics(mContext).widthPixels / 3);

        // When a swipe starts opening, the row is tinted and every other open row is closed, so
        // only one row stays open at a time. Closing restores the white background.
        recycleViewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                recycleViewHolder.swipeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.billa_grey_light_5));
                mItemManger.closeAllExcept(recycleViewHolder.swipeLayout);
            }

            @Override
            public void onClose(SwipeLayout layout) {
                recycleViewHolder.swipeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            }
        });

        recycleViewHolder.shopItemNameTV.setText(shoppingListShopItem.getShopItem().getName());
        recycleViewHolder.shopItemNameTV.setContentDescription(shoppingListShopItem.getShopItem().getName() + " " + mContext.getResources().getString(R.string.shopping_accessibility_hints));
        recycleViewHolder.shopItemAmountTV.setText(shoppingListShopItem.getAmount());
        // The check is set for state 0 (done) and cleared for every other state.
        recycleViewHolder.itemSelector.setChecked(shoppingListShopItem.getState() == 0);

        // Stored image bytes take priority over the image URL. The URL is used only when no bytes
        // are stored. A download still running for the item this holder showed before is
        // cancelled, so it cannot overwrite this item's image.
        picasso.cancelRequest(recycleViewHolder.itemImage);
        // Bytes are decoded into a mutable bitmap. If the bytes cannot be decoded, BitmapFactory
        // returns null and the image view is cleared.
        if (shoppingListShopItem.getImage() != null && shoppingListShopItem.getImage().length > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap imageBitmap = BitmapFactory.decodeByteArray(shoppingListShopItem.getImage(), 0, shoppingListShopItem.getImage().length, options);
            recycleViewHolder.itemImage.setImageBitmap(imageBitmap);
            recycleViewHolder.itemImage.setVisibility(View.VISIBLE);

            // With an image shown and an amount longer than 4 characters, the name is narrowed to
            // a third of the width minus 10. Example: 1080 / 3 - 10 = 350 px.
            if (!TextUtils.isEmpty(shoppingListShopItem.getAmount()) && shoppingListShopItem.getAmount().length() > 4)
                recycleViewHolder.shopItemNameTV.setMaxWidth(UIUtils.getDisplayMetrics(mContext).widthPixels / 3 - 10);

        } else if (!TextUtils.isEmpty(shoppingListShopItem.getImageUrl())) {

            // This final copy lets the Picasso callback read the amount after the bind method has
            // returned.
            final ShoppingListShopItem model = shoppingListShopItem;
            picasso.load(shoppingListShopItem.getImageUrl())
                    .into(recycleViewHolder.itemImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            recycleViewHolder.itemImage.setVisibility(View.VISIBLE);

                            if (!TextUtils.isEmpty(model.getAmount()) && model.getAmount().length() > 4)
                                recycleViewHolder.shopItemNameTV.setMaxWidth(UIUtils.getDisplayMetrics(mContext).widthPixels / 3 - 10);
                        }

                        @Override
                        public void onError() {
                            recycleViewHolder.itemImage.setVisibility(View.GONE);

                            if (!TextUtils.isEmpty(model.getAmount()))
                                recycleViewHolder.shopItemNameTV.setMaxWidth(UIUtils.getDisplayMetrics(mContext).widthPixels / 2);
                        }
                    });
        } else {
            recycleViewHolder.itemImage.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(shoppingListShopItem.getAmount()))
                recycleViewHolder.shopItemNameTV.setMaxWidth(UIUtils.getDisplayMetrics(mContext).widthPixels / 2);
        }


        // In pull-out mode, a drag from the left edge reveals the actions view and a drag from the
        // right edge reveals the delete view.
        recycleViewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        recycleViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, recycleViewHolder.actionsListView);
        recycleViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, recycleViewHolder.deleteListView);

        final ShoppingListShopItem model = shoppingListShopItem;
        recycleViewHolder.itemSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 1 becomes 0; any other state becomes 1. The model is changed in memory
                // before the save finishes.
                model.setState((model.getState() == 1) ? 0 : 1);
                // Bolts runs onSuccess only when the update task completes without error, and runs
                // it here on the UI thread. That is where rows are closed and the loader is
                // reloaded.
                shoppingListHelper.updateShoppingListShopItem(model)
                        .onSuccess(new Continuation<Void, Void>() {
                            @Override
                            public Void then(Task<Void> task) throws Exception {
                                //  Forcing loader to reload
                                mItemManger.closeAllItems();
                                ((FragmentActivity) mContext).getSupportLoaderManager().getLoader(ShopItemsFragment.SHOP_ITEMS_LIST_LOADER_ID).forceLoad();
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);

            }
        });
        recycleViewHolder.itemSelector.setContentDescription(shoppingListShopItem.getShopItem().getName());

        // Tints the delete icon white with SRC_ATOP, keeping its shape but replacing its colour.
        recycleViewHolder.deleteButton.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
        recycleViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The revealed row is closed before the delete starts, so the swipe state does not
                // linger while the list is reloading.
                closeAllItems();
                // pass the delete request to service
                shoppingListHelper.deleteShoppingListShopItem(model)
                        .onSuccess(new Continuation<Integer, Void>() {
                            @Override
                            public Void then(Task<Integer> task) throws Exception {
                                //  Forcing loader to reload
                                ((FragmentActivity) mContext).getSupportLoaderManager().getLoader(ShopItemsFragment.SHOP_ITEMS_LIST_LOADER_ID).forceLoad();
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
            }
        });
        recycleViewHolder.deleteButton.setContentDescription(shoppingListShopItem.getShopItem().getName() + mContext.getString(R.string.delete));

        recycleViewHolder.cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                closeAllItems();
                Intent chooserIntent = ImagePicker.getPickImageIntent(mContext);
                // The item id is used as the request code, so the fragment's result handling can
                // tell which item the chosen image belongs to.
                mFragment.startActivityForResult(chooserIntent, model.getId());
            }
        });
        recycleViewHolder.cameraButton.setContentDescription(mContext.getString(R.string.add_picture_for) + shoppingListShopItem.getShopItem().getName());

        recycleViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the editable text "name : amount". The colon is always present, so the
                // user can type an amount after it. Example: name "Milk" with amount "2 l" gives
                // "Milk : 2 l"; with no amount it gives "Milk : ".
                String modelName = model.getShopItem().getName();
                String modelAmount = model.getAmount();

                String itemName = "";
                if (!TextUtils.isEmpty(modelAmount)) {
                    itemName = modelName + " : " + modelAmount;
                } else {
                    itemName = modelName + " : ";
                }

                // Open rows get the white background back, replacing the tint applied when the
                // swipe started opening.
                if (model.getState() == 1)
                    recycleViewHolder.swipeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

                // The display views are hidden while the text field stands in for them. The next
                // bind of this holder shows the name again and hides the field.
                recycleViewHolder.shopItemNameTV.setVisibility(View.GONE);
                recycleViewHolder.shopItemAmountTV.setVisibility(View.GONE);
                recycleViewHolder.itemSelector.setVisibility(View.GONE);
                recycleViewHolder.itemImage.setVisibility(View.GONE);

                recycleViewHolder.itemTitleET.setText(itemName);
                recycleViewHolder.itemTitleET.setVisibility(View.VISIBLE);
                recycleViewHolder.itemTitleET.requestFocus();
                // The caret is placed at the end of the text, after "name : ", so typing adds to
                // the amount.
                recycleViewHolder.itemTitleET.setSelection(itemName.length());

                imm.showSoftInput(recycleViewHolder.itemTitleET, InputMethodManager.SHOW_FORCED);
                // Closes the revealed actions after edit mode has been entered.
                mItemManger.closeAllItems();
            }
        });

        recycleViewHolder.editButton.setContentDescription(mContext.getString(R.string.edit) + shoppingListShopItem.getShopItem().getName());

        recycleViewHolder.itemTitleET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The edit is committed by the IME Done action or by a hardware Enter key. Any
                // other action returns false and is left to the system.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // the edited text has the form "name : amount"
                    String itemNameNew = v.getText().toString();
                    String itemAmountNew = "";
                    if (!TextUtils.isEmpty(itemNameNew) && itemNameNew.contains(":")) {
                        // The text is split at the first colon. Example: "Milk : 2 l" gives the
                        // name "Milk " and the amount " 2 l", which are trimmed later. Text
                        // without a colon is taken whole as the name, with an empty amount.
                        itemAmountNew = itemNameNew.substring(itemNameNew.indexOf(":") + 1);
                        itemNameNew = itemNameNew.substring(0, itemNameNew.indexOf(":"));
                    }
                    // If the trimmed name matches the current name and the new amount is blank,
                    // the event is consumed without saving, and the field stays visible with the
                    // keyboard open.
                    if (TextUtils.isEmpty(itemAmountNew.trim()) && model.getShopItem().getName().equals(itemNameNew.trim())) {
                        return true;
                    }
                    // An empty name saves nothing, but the event is still consumed.
                    if (!TextUtils.isEmpty(itemNameNew)) {
                        // A changed name does not rename the linked shop item. A fresh ShopItem of
                        // type 1 replaces it, and only its name is set here.
                        if (!model.getShopItem().getName().equals(itemNameNew.trim())) {
                            ShopItem shopItem = new ShopItem();
                            shopItem.setType(1);
                            model.setShopItem(shopItem);
                        }
                        model.setAmount(itemAmountNew.trim());
                        model.getShopItem().setName(itemNameNew.trim());

                        // The row is saved, and the loader is reloaded only on success. The
                        // keyboard is hidden right away, without waiting for the save.
                        shoppingListHelper.updateShopItem(model)
                                .onSuccess(new Continuation<ShoppingListShopItem, Void>() {
                                    @Override
                                    public Void then(Task<ShoppingListShopItem> task) throws Exception {
                                        //  Forcing loader to reload
                                        ((FragmentActivity) mContext).getSupportLoaderManager().getLoader(ShopItemsFragment.SHOP_ITEMS_LIST_LOADER_ID).forceLoad();
                                        return null;
                                    }
                                }, Task.UI_THREAD_EXECUTOR);
                        imm.hideSoftInputFromWindow(recycleViewHolder.itemTitleET.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });


    }

    /**
     * Opens ShopItemImageActivity for the tagged item's id, using a shared-element transition
     * named "image" and, when the row's name view is found, a second one named "title".
     */
    private void startImageView(View v) {

        ShoppingListShopItem shopItem = (ShoppingListShopItem) v.getTag();
        Intent intent = new Intent(mContext, ShopItemImageActivity.class);
        intent.putExtra("INTENT_EXTRA_SHOPPINGLIST_SHOPITEM", shopItem.getId());

        // walk up the hierarchy to find the title view for the shared transition
        View title = null;
        View current = v;
        // Each ancestor is searched in turn, starting with the row's own container, so the first
        // match is the name view of the same row and not of another row. The walk stops at the
        // first match or at the root view.
        do {
            ViewParent parent = current.getParent();

            if (parent instanceof ViewGroup) {
                title = ((ViewGroup) parent).findViewById(R.id.shop_item_name_tv);
                if (title != null)
                    break;
            }
            current = (View) parent;

        } while (current != null && current != current.getRootView());

        ActivityOptionsCompat options;
        // If no name view was found, only the image takes part in the transition.
        if (title == null) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, v,
                    "image");
        } else {
            Pair<View, String> fotoPair = Pair.create(v, "image");
            Pair<View, String> titlePair = Pair.create(title, "title");

            options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, fotoPair, titlePair);
        }
        // mContext must be an Activity, because of the casts used to build the transition options
        // above.
        mContext.startActivity(intent, options.toBundle());
    }

    @Override
    public int getItemCount() {
        // Set by the last setData call; it is 0 before the first call.
        return count;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same id, which the swipe library uses to find each row's SwipeLayout
        // so it can open and close rows.
        return R.id.shopping_item_swipe;
    }
}
