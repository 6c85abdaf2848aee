package at.billa.service.fragment.shoppingList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.AppTest;
import at.billa.service.activity.ShoppingListActivity;
import at.billa.service.domain.shoppinglist.ShoppingHelper;
import at.billa.service.domain.shoppinglist.model.ShopItem;
import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.utils.RouterConfig;
import at.billa.service.view.viewHolders.ShopItemViewSwipeHolder;
import at.billa.service.view.viewHolders.ShoppingListViewHolder;
import at.billa.service.webservices.general.PreferenceManager;

import bg.billa.app.R;

import bolts.Task;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The shopping list screens, opened through the route inapp/shoppingList. */
public class ShoppingListScreensTest extends AppTest {

    static ShoppingHelper helper() {
        return ShoppingHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    static <T> T await(Task<T> task) throws Exception {
        task.waitForCompletion();
        return task.getResult();
    }

    /** Opens the overview by its route; the tutorials count as seen unless asked for. */
    static Activity open(boolean tutorials) {
        if (!tutorials) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("PREFERENCE_EKL_SHOWN", true).putBoolean("PREFERENCE_EKL_DETAIL_SHOWN", true).commit();
        }
        RouterConfig.getInstance().open(RuntimeEnvironment.getApplication(), "inapp/shoppingList");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShoppingListActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ShoppingListActivity.class, intent).setup().get();
        until(() -> true);
        return activity;
    }

    /** Runs the UI and background work until the value is there (non-null, not false). */
    static <T> T until(Supplier<T> value) {
        T result = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            result = value.get();
            if (result != null && !Boolean.FALSE.equals(result) && i > 3) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    /** The holder of the visible row that shows the text, or null. */
    @SuppressWarnings("unchecked")
    static <H extends RecyclerView.ViewHolder> H row(Activity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.shopping_list);
        TextView view = find(list, text);
        return view == null ? null : (H) list.findContainingViewHolder(view);
    }

    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || view instanceof EditText) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void overviewCreatesRenamesClosesReopensDeletesAndOpensLists() throws Exception {
        ShoppingList weekend = await(helper().createShoppingList(new ShoppingList("Weekend", 1)));
        await(helper().saveShopItem(weekend, new ShopItem("Bread"), "1"));
        await(helper().saveShopItem(weekend, new ShopItem("Milch"), "2 l"));
        Activity activity = open(false);
        ShoppingListViewHolder row = row(activity, "Weekend");
        assertEquals("2", row.shoppingListNumberTV.getText().toString());

        EditText name = activity.findViewById(R.id.new_shoppint_list_et);
        name.requestFocus();
        name.setText("Party");
        activity.findViewById(R.id.add_new_item).performClick();
        row = until(() -> row(activity, "Party"));
        assertEquals("", row.shoppingListNumberTV.getText().toString());

        row.editButton.performClick();
        row.titleET.setText("Birthday");
        row.titleET.onEditorAction(EditorInfo.IME_ACTION_DONE);
        row = until(() -> row(activity, "Birthday"));

        row.selectedButton.performClick();
        RecyclerView.ViewHolder header = until(() -> row(activity, "Completed lists"));
        row = row(activity, "Birthday");
        assertEquals(header.getAdapterPosition() + 1, row.getAdapterPosition());
        row.selectedButton.performClick();
        until(() -> row(activity, "Completed lists") == null);
        assertNull(row(activity, "Completed lists"));

        row = row(activity, "Birthday");
        row.swipeLayout.open(false, com.daimajia.swipe.SwipeLayout.DragEdge.Right);
        row.deleteButton.performClick();
        RecyclerView lists = activity.findViewById(R.id.shopping_list);
        until(() -> lists.getAdapter().getItemCount() == 1);
        assertEquals(1, helper().getShoppingLists().size());

        ((ShoppingListViewHolder) row(activity, "Weekend")).topContent.performClick();
        until(() -> row(activity, "Milch"));
        assertEquals("Weekend", ((TextView) activity.findViewById(R.id.list_name_tv)).getText().toString());
        assertEquals("2 l", ((TextView) row(activity, "Milch").itemView.findViewById(R.id.shop_item_amount_tv)).getText().toString());
    }

    @Test
    public void itemsAreTypedWithSuggestionsTickedEditedAndSwipedAway() throws Exception {
        Activity activity = open(false);
        EditText field = activity.findViewById(R.id.new_shoppint_list_et);
        field.setText("Weekend");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TextView listName = until(() -> activity.findViewById(R.id.list_name_tv));
        assertEquals("Weekend", listName.getText().toString());

        EditText entry = activity.findViewById(R.id.new_shoppint_list_et);
        entry.requestFocus();
        entry.setText("Mil");
        View search = activity.findViewById(R.id.search_shop_items_view);
        until(() -> find(search, "Milk")).performClick();
        assertEquals("Milk : ", entry.getText().toString());
        entry.append("2 l");
        activity.findViewById(R.id.add_new_item).performClick();
        ShopItemViewSwipeHolder row = until(() -> row(activity, "Milk"));
        assertEquals("2 l", row.shopItemAmountTV.getText().toString());
        assertEquals(0, helper().getShopItems(1, "").size());

        entry.setText("2 kg Äpfel");
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        row = until(() -> row(activity, "Äpfel"));
        assertEquals("2 kg", row.shopItemAmountTV.getText().toString());
        assertEquals(View.GONE, search.getVisibility());
        TextView counter = activity.findViewById(R.id.list_list_size_tv);
        assertEquals("2", counter.getText().toString());

        ((ShopItemViewSwipeHolder) row(activity, "Milk")).itemSelector.performClick();
        RecyclerView.ViewHolder header = until(() -> row(activity, "Done"));
        assertEquals(header.getAdapterPosition() + 1, row(activity, "Milk").getAdapterPosition());
        assertEquals("1", counter.getText().toString());
        ((ShopItemViewSwipeHolder) row(activity, "Milk")).itemSelector.performClick();
        until(() -> row(activity, "Done") == null);
        assertEquals("2", counter.getText().toString());

        row = row(activity, "Äpfel");
        row.editButton.performClick();
        assertEquals("Äpfel : 2 kg", row.itemTitleET.getText().toString());
        row.itemTitleET.setText("Äpfel : 3 kg");
        row.itemTitleET.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Äpfel", ((ShopItemViewSwipeHolder) until(() -> row(activity, "3 kg"))).shopItemNameTV.getText().toString());

        row = row(activity, "Milk");
        row.swipeLayout.open(false, com.daimajia.swipe.SwipeLayout.DragEdge.Right);
        row.deleteButton.performClick();
        until(() -> row(activity, "Milk") == null);
        assertEquals("1", counter.getText().toString());
    }
}
