/*
 * Shows shopping lists as swipeable rows in two groups: lists with state 1 first, then, if any
 * lists have state 0, one header row followed by those lists drawn dimmed. setData splits the
 * lists and fixes the row count, and onBindViewHolder maps each position to the header or a list
 * and wires the row's actions. Rename, state toggle and delete go through the injected
 * ShoppingHelper, and each calls RefreshCallBack.refresh on the UI thread once its task succeeds.
 * A tap on a row casts the Context to NavigationContainer, so the Context must be one.
 */
package at.billa.service.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import at.billa.service.activity.NavigationContainer;
import at.billa.service.domain.shoppinglist.ShoppingHelper;
import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;
import at.billa.service.fragment.shoppingList.ShopItemsFragment;
import at.billa.service.utils.EmailUtils;
import at.billa.service.view.viewHolders.ShoppingListViewHolder;

import bg.billa.app.R;

import bolts.Continuation;
import bolts.Task;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.util.L;

public class ShoppingRecycleAdapter extends RecyclerSwipeAdapter<ShoppingListViewHolder> {

    private Context mContext;

    /**
     * Lists with state 0, shown after the header row.
     */
    private List<ShoppingList> selectedData = new ArrayList<>();
    /**
     * Lists with state 1, shown first with no offset.
     */
    private List<ShoppingList> unSelectedData = new ArrayList<>();

    private InputMethodManager imm;
    private RefreshCallBack refreshCallBack;

    /**
     * Cached by setData; count is the full row total, header included, and is what getItemCount
     * returns.
     */
    private int unSelectedDataCount = 0;
    private int selectedDataCount = 0;
    private int count = 0;

    /**
     * Set by Injector.inject in the constructor and stays null until then; every row action
     * depends on it.
     */
    @InjectDependency
    private ShoppingHelper shoppingListHelper;


    public ShoppingRecycleAdapter(Context mContext, RefreshCallBack refreshCallBack) {
        this.mContext = mContext;
        imm = (InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.refreshCallBack = refreshCallBack;
        // Injection has to run before any bind, because the row listeners call shoppingListHelper.
        Injector.inject(this.mContext, this);
    }

    /**
     * Replaces both groups with a fresh split of data and does not call notifyDataSetChanged, so
     * the caller must notify the RecyclerView.
     */
    public void setData(List<ShoppingList> data) {
        this.selectedData.clear();
        this.unSelectedData.clear();
        count = 0;

        selectedDataCount = 0;
        unSelectedDataCount = 0;

        for (ShoppingList shoppingList : data) {
            // A state other than 0 or 1 matches no case, so that list is neither shown nor
            // counted.
            switch (shoppingList.getState()) {
                case 0:
                    selectedData.add(shoppingList);
                    break;
                case 1:
                    unSelectedData.add(shoppingList);
                    break;

            }
        }
        selectedDataCount = selectedData.size();
        unSelectedDataCount = unSelectedData.size();
        // The header takes a row only when state-0 lists exist. With 3 state-1 and 2 state-0
        // lists, count is 3 + 2 + 1 = 6. With no state-0 lists there is no header, and empty data
        // gives 0.
        count = unSelectedDataCount + selectedDataCount + (selectedDataCount > 0 ? 1 : 0);
    }

    @Override
    public ShoppingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_lists_item, parent, false);
        return new ShoppingListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ShoppingListViewHolder recycleViewHolder, int position) {
        // Lets the swipe item manager track this holder's open or closed state at its current
        // position.
        mItemManger.bindView(recycleViewHolder.swipeLayout, position);
        // A holder hidden by a delete or left in edit mode is shown again with its name label.
        recycleViewHolder.swipeLayout.setVisibility(View.VISIBLE);
        recycleViewHolder.shoppingListNameTV.setVisibility(View.VISIBLE);
        recycleViewHolder.titleET.setVisibility(View.GONE);

        // count - selectedDataCount - 1 equals unSelectedDataCount. With 3 and 2 the count is 6,
        // so the header is row 6 - 2 - 1 = 3: rows 0 to 2 are state-1 lists and rows 4 and 5 are
        // state-0 lists.
        if (selectedDataCount > 0 && position == (count - selectedDataCount - 1)) {

            recycleViewHolder.swipeLayout.setSwipeEnabled(false);
            // The header opens no list, whatever this holder showed before.
            recycleViewHolder.topContent.setOnClickListener(null);
            recycleViewHolder.shoppingListNameTV.setText(R.string.shoppingListMultiHeader);
            recycleViewHolder.shoppingListNumberTV.setVisibility(View.INVISIBLE);

            // A fixed height in pixels. List rows set WRAP_CONTENT again because holders are
            // recycled between header and list rows.
            recycleViewHolder.rootView.getLayoutParams().height = 220;
            recycleViewHolder.shoppingListNameTV.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            recycleViewHolder.shoppingListNameTV.setTextColor(ContextCompat.getColor(mContext, R.color.black_transparent_60));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recycleViewHolder.divider.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            // The header's divider is 4 px thick, while list rows use 1 px.
            params.height = 4;

            params = (RelativeLayout.LayoutParams) recycleViewHolder.shoppingListNameTV.getLayoutParams();
            // Pins the header text to the bottom of the taller row, together with the BOTTOM
            // gravity and 10 px bottom padding.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            recycleViewHolder.shoppingListNameTV.setPadding(0, 0, 0, 10);
            recycleViewHolder.rootView.setAlpha(1f);
            recycleViewHolder.rootView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));


        } else {
            // Every setting the header branch changes is set back here, since this holder may last
            // have shown the header.
            recycleViewHolder.swipeLayout.setSwipeEnabled(true);
            recycleViewHolder.shoppingListNameTV.setGravity(Gravity.CENTER);
            recycleViewHolder.rootView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            recycleViewHolder.shoppingListNumberTV.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recycleViewHolder.divider.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            params.height = 1;

            params = (RelativeLayout.LayoutParams) recycleViewHolder.shoppingListNameTV.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            recycleViewHolder.shoppingListNameTV.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            recycleViewHolder.shoppingListNameTV.setPadding(0, 0, 0, 0);

            //correct position because of multi select header
            ShoppingList model;
            // Positions before the header map straight to unSelectedData indexes.
            if (position < unSelectedDataCount) {
                model = unSelectedData.get(position);
                recycleViewHolder.rootView.setAlpha(1f);
                recycleViewHolder.rootView.setBackground(null);
                int color = ContextCompat.getColor(mContext, R.color.billa_grey_dark_2);
                recycleViewHolder.shoppingListNameTV.setTextColor(color);
                recycleViewHolder.shoppingListNumberTV.setTextColor(color);

            } else {
                // The extra minus one skips the header. In the 3-and-2 example, row 4 maps to
                // selectedData index 0 and row 5 to index 1.
                model = selectedData.get(position - unSelectedDataCount - 1);
                int color = ContextCompat.getColor(mContext, R.color.black_transparent_60);
                recycleViewHolder.shoppingListNameTV.setTextColor(color);
                recycleViewHolder.shoppingListNumberTV.setTextColor(color);

                recycleViewHolder.rootView.setAlpha(0.75f);
                recycleViewHolder.rootView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.billa_grey_light_5));
            }

            recycleViewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // Dragging from the left reveals the action buttons, and dragging from the right
            // reveals the delete view.
            recycleViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, recycleViewHolder.actionsListView);
            recycleViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, recycleViewHolder.deleteListView);

            recycleViewHolder.shoppingListNameTV.setText(model.getName());

            // With no active items the count text is left empty instead of showing 0.
            if (model.getCountOfActiveItems() > 0) {
                recycleViewHolder.shoppingListNumberTV.setText(String.valueOf(model.getCountOfActiveItems()));
            } else {
                recycleViewHolder.shoppingListNumberTV.setText("");
            }

            recycleViewHolder.deleteButton.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
            // The click listener reads the list from this tag instead of capturing the model.
            recycleViewHolder.topContent.setTag(model);
            recycleViewHolder.topContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShoppingList shoppingList = (ShoppingList) view.getTag();

                    ((NavigationContainer) mContext).replaceContent(
                            ShopItemsFragment.newInstance(shoppingList)
                            , true);
                }
            });

            // Opening one row closes every other open row. For state-1 rows, the background turns
            // grey while the row is open and white again when it closes.
            recycleViewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                    if (model.getState() == 1) {
                        recycleViewHolder.swipeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.billa_grey_light_5));
                    }
                    mItemManger.closeAllExcept(recycleViewHolder.swipeLayout);
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    if (model.getState() == 1) {
                        recycleViewHolder.swipeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    }
                }
            });

            // Commits a rename from the edit field that editButton reveals. The Done action or the
            // Enter key triggers it, and the model's name is changed in memory before the save.
            recycleViewHolder.titleET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
                    if (actionId == EditorInfo.IME_ACTION_DONE || (key != null && key.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                        // Empty text is ignored, but the method still returns true, so the key is
                        // consumed and the field stays open.
                        if (!TextUtils.isEmpty(v.getText().toString())) {

                            model.setName(v.getText().toString());
                            // refresh runs only if the update task succeeds. If the save fails,
                            // the renamed model stays in memory but the list is not reloaded.
                            shoppingListHelper.updateShoppingList(model).onSuccess(new Continuation<Integer, Void>() {
                                @Override
                                public Void then(Task<Integer> task) throws Exception {

                                    refreshCallBack.refresh();
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR);
                            // The keyboard is hidden right away, without waiting for the save.
                            imm.hideSoftInputFromWindow(recycleViewHolder.shoppingListNameTV.getWindowToken(), 0);
                        }
                        return true;
                    }
                    return false;
                }
            });


            recycleViewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Loads the list's items and hands them to EmailUtils.sendEmail under the
                    // list's name.
                    Task.call(new Callable<List<ShoppingListShopItem>>() {
                        @Override
                        public List<ShoppingListShopItem> call() throws Exception {
                            try {
                                return shoppingListHelper.getShoppingList(model);
                            } catch (Exception e) {
                                // A load failure is only logged and yields null, so the task still
                                // succeeds and sendEmail receives null as the item list.
                                L.e(e);
                            }
                            return null;
                        }
                    }).onSuccess(new Continuation<List<ShoppingListShopItem>, Void>() {
                        @Override
                        public Void then(Task<List<ShoppingListShopItem>> task) throws Exception {
                            EmailUtils.sendEmail(mContext, model.getName(), task.getResult());
                            return null;
                        }
                    });
                }
            });

            // The list name and the string resource are joined with no separator in between.
            recycleViewHolder.sendButton.setContentDescription(model.getName() + mContext.getString(R.string.send_email));


            recycleViewHolder.selectedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State 0 becomes 1 and any other state becomes 0. The model changes before
                    // the save, and the next setData moves the list to the other group.
                    model.setState(model.getState() == 0 ? 1 : 0);
                    shoppingListHelper.updateShoppingListState(model).onSuccess(new Continuation<Integer, Void>() {
                        @Override
                        public Void then(Task<Integer> task) throws Exception {

                            refreshCallBack.refresh();
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            });
            recycleViewHolder.selectedButton.setContentDescription(model.getName() + mContext.getString(R.string.select));

            recycleViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is hidden and dropped from the shown layouts at once, before the
                    // delete finishes. If the delete fails, no refresh runs and the row stays
                    // hidden until it is bound again, because binding makes it visible.
                    mItemManger.removeShownLayouts(recycleViewHolder.swipeLayout);
                    recycleViewHolder.swipeLayout.setVisibility(View.GONE);

                    shoppingListHelper.deleteShoppingList(model).onSuccess(new Continuation<Integer, Void>() {
                        @Override
                        public Void then(Task<Integer> task) throws Exception {

                            refreshCallBack.refresh();
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            });

            recycleViewHolder.deleteButton.setContentDescription(mContext.getString(R.string.delete) + model.getName());


            // Swaps the name label for the edit field filled with the current name, puts the
            // cursor at the end, shows the keyboard and closes every swiped row. The editor
            // listener above saves the result.
            recycleViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String shoppingListName = model.getName();

                    if (model.getState() == 1) {
                        recycleViewHolder.swipeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    }
                    recycleViewHolder.shoppingListNameTV.setVisibility(View.INVISIBLE);
                    recycleViewHolder.shoppingListNumberTV.setVisibility(View.INVISIBLE);


                    recycleViewHolder.titleET.setText(shoppingListName);
                    recycleViewHolder.titleET.setVisibility(View.VISIBLE);
                    recycleViewHolder.titleET.requestFocus();
                    recycleViewHolder.titleET.setSelection(shoppingListName.length());
                    imm.showSoftInput(recycleViewHolder.titleET, InputMethodManager.RESULT_SHOWN);
                    mItemManger.closeAllItems();

                }
            });
            recycleViewHolder.editButton.setContentDescription(mContext.getString(R.string.edit) + model.getName());
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, the header row included.
        return R.id.shopping_list_swipe;
    }

    /**
     * Called on the UI thread after a successful rename, state change or delete.
     */
    public interface RefreshCallBack {
        void refresh();
    }

}
