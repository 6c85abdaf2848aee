/*
 * Robolectric tests that open MainActivity's shopping-list tab and put items in through the tab's
 * view model. They check the Compose list by walking the semantics tree of every Compose root in
 * the window. Taps invoke a node's click action directly, and stored values are read back from
 * shoppinglist.db through a separate read-only connection. Between steps the tests call settle,
 * either with a condition that never holds or with one that waits for a text to appear.
 */
package app.shoppinglist.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.lifecycle.ViewModelProvider;

import app.shoppinglist.model.ShoppingListItem;
import at.billa.service.RunningAppTest;
import bg.billa.app.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import digital.riag.appsolution.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Compose shopping list in the shopping-list tab of the tabbed MainActivity. */
public class ShoppingListTabTest extends RunningAppTest {

    private MainActivity main;

    private MainActivity openTab() throws Exception {
        main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((BottomNavigationView) main.findViewById(R.id.navView)).setSelectedItemId(R.id.bottom_nav_item_1);
        settle(() -> false, 500);
        return main;
    }

    private ShoppingListViewModel viewModel() {
        // Items saved through this view model appear in the tab, and the tests rely on that.
        return new ViewModelProvider(main).get(ShoppingListViewModel.class);
    }

    /** The texts of the shopping list, one a line. */
    private String shown() {
        StringBuilder s = new StringBuilder();
        // A window can hold more than one Compose root, so the texts of each root are joined in
        // view-tree order.
        for (ViewRootForTest root : roots(main.getWindow().getDecorView(), new ArrayList<>())) {
            texts(root.getSemanticsOwner().getUnmergedRootSemanticsNode(), s);
        }
        return s.toString();
    }

    /**
     * Walks the view tree depth first and fills the list passed in.
     */
    private static List<ViewRootForTest> roots(View view, List<ViewRootForTest> found) {
        if (view instanceof ViewRootForTest) {
            found.add((ViewRootForTest) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            roots(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static void texts(SemanticsNode node, StringBuilder s) {
        // A node without a Text property adds nothing, and a node with several texts adds one line
        // for each of them.
        List<AnnotatedString> text = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        if (text != null) {
            for (AnnotatedString t : text) {
                s.append(t.getText()).append('\n');
            }
        }
        // Unmerged children are walked as well, so each button label and each quantity is a line
        // of its own, as in Milk, −, 1, +.
        for (SemanticsNode child : node.getChildren()) {
            texts(child, s);
        }
    }

    /** The row of the item with this title: check box, title, less, quantity, more, delete. */
    private SemanticsNode row(String title) {
        for (ViewRootForTest root : roots(main.getWindow().getDecorView(), new ArrayList<>())) {
            // Passing true returns the parent of the text node, which is the whole row.
            SemanticsNode found = find(root.getSemanticsOwner().getUnmergedRootSemanticsNode(), title, true);
            if (found != null) {
                return found;
            }
        }
        // The failure message includes all the texts that are shown.
        throw new AssertionError(title + " not shown in\n" + shown());
    }

    /** The node showing the text, or with rows, the node that holds it. */
    private static SemanticsNode find(SemanticsNode node, String text, boolean parent) {
        for (SemanticsNode child : node.getChildren()) {
            // String.valueOf prints a text list in the form [Milk], hence the brackets below, and
            // a node without text prints null, which never matches.
            String own = String.valueOf(child.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null));
            if (own.equals("[" + text + "]")) {
                return parent ? node : child;
            }
            // The search is depth first, so when titles repeat, the first match in tree order
            // wins.
            SemanticsNode found = find(child, text, parent);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void tap(SemanticsNode node) throws InterruptedException {
        // Throws if the node has no click action, then settles for 700 ms before the caller reads
        // anything.
        node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        settle(() -> false, 700);
    }

    /** Taps the button or the header with the text. */
    private void tap(String text) throws Exception {
        SemanticsNode holder = row(text);
        // A row that is clickable itself, such as the checked-items header, is tapped whole.
        // Otherwise the child carrying the text, such as the + button, is tapped.
        tap(holder.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()) ? holder : find(holder, text, false));
    }

    private int stored(String column, String title) {
        // try-with-resources closes both the cursor and the read-only database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("shoppinglist.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT " + column + " FROM shoppinglistitems WHERE title = ?", new String[]{title})) {
            // Gives -1 when no row has that title.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private void add(ShoppingListItem... items) throws InterruptedException {
        viewModel().saveItems(List.of(items));
        // Waits up to 5000 ms for the last item's title, since all the items are saved in one
        // call.
        settle(() -> shown().contains(items[items.length - 1].getTitle()), 5000);
    }

    private static ShoppingListItem item(String title, String group, int sortOrder) {
        // Builds an item with id 0 and quantity 1, not done and with no article id.
        return new ShoppingListItem(0, title, false, group, null, sortOrder, 1);
    }

    @Test
    public void addedItemsShowByCategoryInSortOrderWithoutTheBlankOne() throws Exception {
        openTab();
        // The blank title is left out, the Dairy group comes before the ungrouped items, and Bread
        // (sortOrder 1) comes before Milk (2).
        add(item("Milk", null, 2), item(" ", null, 0), item("Cheese", "Dairy", 3), item("Bread", null, 1));
        assertEquals("Dairy\nCheese\n−\n1\n+\nOther items\nBread\n−\n1\n+\nMilk\n−\n1\n+\n", shown());
    }

    @Test
    public void aTickedItemLeavesTheOpenListAndShowsUnderTheHeader() throws Exception {
        openTab();
        add(item("Bread", null, 1), item("Milk", null, 2));
        // Child 0 of the row is the check box.
        tap(row("Milk").getChildren().get(0));
        assertEquals("Other items\nBread\n−\n1\n+\nChecked items (1) ▾\n", shown());
        assertEquals(1, stored("done", "Milk"));

        // The arrow turns from ▾ to ▴ once the checked section is open.
        tap("Checked items (1) ▾");
        assertEquals("Other items\nBread\n−\n1\n+\nChecked items (1) ▴\nMilk\n−\n1\n+\n", shown());
    }

    @Test
    public void aChangedQuantityIsStored() throws Exception {
        openTab();
        add(item("Milk", null, 1));
        // Two taps on + take the quantity from 1 to 3, and one tap on − brings it to 2.
        tap("+");
        tap("+");
        assertEquals(3, stored("quantity", "Milk"));
        tap("−");
        assertEquals(2, stored("quantity", "Milk"));
        assertEquals("Other items\nMilk\n−\n2\n+\n", shown());
    }

    @Test
    public void aRemovedItemComesBackWithUndo() throws Exception {
        openTab();
        add(item("Bread", null, 1), item("Milk", null, 2));
        // Child 5 of the row is the delete button.
        tap(row("Milk").getChildren().get(5));
        // stored gives -1 both for a missing row and for a stored sortOrder of -1, so this holds
        // either way.
        assertEquals(-1, stored("sortOrder", "Milk"));
        assertFalse(shown().contains("Milk\n"));

        tap("Undo");
        // Undo restores sortOrder 2, so Milk shows after Bread again.
        assertEquals(2, stored("sortOrder", "Milk"));
        assertEquals("Other items\nBread\n−\n1\n+\nMilk\n−\n1\n+\n", shown());
    }

    @Test
    public void theItemsAreReadFromTheDatabaseAfterARestart() throws Exception {
        openTab();
        add(item("Bread", null, 1));
        // A new activity can show the item only from what was stored in the database file.
        main.finish();
        settle(() -> false, 300);
        openTab();
        settle(() -> shown().contains("Bread"), 5000);
        assertEquals("Other items\nBread\n−\n1\n+\n", shown());
    }
}
