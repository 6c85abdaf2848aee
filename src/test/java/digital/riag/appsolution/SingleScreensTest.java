/*
 * Robolectric tests that launch the single-fragment screens by explicit intent and drive them
 * through their views. They also cover the standalone StatusView and the text dialog, each hosted
 * in a bare AppCompatActivity. The running app and backend come from RunningAppTest, whose helpers
 * start screens, sign in, await imports, save and read shopping list items and collect view texts.
 * Asynchronous loading is handled by settling on the condition the next assertion checks, within a
 * limit in milliseconds.
 */
package digital.riag.appsolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.shoppinglist.model.ShoppingListItem;
import app.ui2.EditTextDialogFragment;
import at.billa.service.RunningAppTest;
import at.billa.service.fragment.vtc.VtcOverviewFragment;
import at.billa.service.importer.vtc.VtcDataEntityManager;
import at.billa.service.importer.vtc.task.VtcImportTask;
import at.billa.service.importer.vtc.model.Voucher;
import bg.billa.app.R;
import digital.riag.appsolution.common.view.FullscreenImageViewerActivity;
import digital.riag.appsolution.common.view.StatusView;
import digital.riag.appsolution.shoppinglist.presentation.ShoppingListActivity;
import digital.riag.appsolution.shoppinglist.presentation.categories.CategoriesActivity;
import digital.riag.appsolution.shoppinglist.presentation.search.ShoppingListSearchActivity;
import flow.SuspendTask;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import digital.riag.appsolution.storefinder.ui.StoreFinderActivity;
import digital.riag.appsolution.tabpage.presentation.TabPageActivity;
import digital.riag.appsolution.voucherdetail.presentation.VoucherDetailActivity;
import status.StatusImage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The other versions' single-fragment screens and shared views, started by intent as Android starts them. */
public class SingleScreensTest extends RunningAppTest {

    /**
     * Explicit intent for the given screen class in the test application's context.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void fullScreenViewerShowsTheImageFromItsUrlAndCloseFinishesIt() throws Exception {
        Activity viewer = start(intent(FullscreenImageViewerActivity.class)
                .putExtra("EXTRA_IMAGE_URL", backend.baseUrl() + "images/500003"));
        ImageView image = viewer.findViewById(R.id.ivFullscreenImage);
        // The image loads asynchronously, so the test waits for a drawable before asserting it.
        settle(() -> image.getDrawable() != null, 5000);
        assertNotNull(image.getDrawable());

        viewer.findViewById(R.id.closeButton).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void statusViewShowsItsStatusAndItsButtonsAnswer() throws Exception {
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StatusView status = new StatusView(host);
        host.setContentView(status);
        // Array slots serve as counters the lambdas can increment: index 0 for the main button and
        // index 1 for the secondary one.
        int[] clicks = new int[2];
        // The listeners are Kotlin function types, so the Java lambdas must return Unit.INSTANCE.
        status.setOnButtonClickListener(v -> { clicks[0]++; return Unit.INSTANCE; });
        status.setOnSecondaryButtonClickListener(v -> { clicks[1]++; return Unit.INSTANCE; });

        // The status image is loaded from the test backend, like the viewer's image.
        status.showStatus("Closed today", "Opens tomorrow at 8", new StatusImage(backend.baseUrl() + "images/500003", false), "Other stores", "Later");
        ImageView image = status.findViewById(R.id.statusImage);
        settle(() -> image.getDrawable() != null, 5000);
        assertEquals("Closed today", ((TextView) status.findViewById(R.id.statusTitle)).getText().toString());
        assertEquals("Opens tomorrow at 8", ((TextView) status.findViewById(R.id.statusMessage)).getText().toString());
        assertNotNull(image.getDrawable());
        status.findViewById(R.id.statusButton).performClick();
        status.findViewById(R.id.statusSecondaryButton).performClick();
        assertEquals(1, clicks[0]);
        assertEquals(1, clicks[1]);

        // The offline state replaces the title and button label with string resources and hides
        // the secondary button, as the next three checks expect.
        status.showOfflineError();
        assertEquals(host.getString(R.string.error_offline_title), ((TextView) status.findViewById(R.id.statusTitle)).getText().toString());
        assertEquals(host.getString(R.string.error_retry), ((Button) status.findViewById(R.id.statusButton)).getText().toString());
        assertEquals(View.GONE, status.findViewById(R.id.statusSecondaryButton).getVisibility());
    }

    @Test
    public void storeFinderListsTheStoresUnderItsTitleAndATappedStoreOpensItsDetailsUntilBack() throws Exception {
        AppCompatActivity finder = start(intent(StoreFinderActivity.class));
        // The list fills asynchronously, and eight rows is the full list the assertions below
        // expect.
        settle(() -> finder.findViewById(R.id.stores_list) != null
                && ((RecyclerView) finder.findViewById(R.id.stores_list)).getChildCount() == 8, 5000);

        assertEquals(finder.getString(R.string.map_title), finder.getSupportActionBar().getTitle().toString());
        assertEquals(8, ((RecyclerView) finder.findViewById(R.id.stores_list)).getChildCount());

        ((RecyclerView) finder.findViewById(R.id.stores_list)).getChildAt(3).findViewById(R.id.store_street).performClick();
        settle(() -> finder.findViewById(R.id.store_details_street) != null, 3000);
        assertEquals("bul. Tsarigradsko shose 115", ((TextView) finder.findViewById(R.id.store_details_street)).getText().toString());
        // Back must remove the details view and leave the list with all eight rows.
        finder.getOnBackPressedDispatcher().onBackPressed();
        settle(() -> finder.findViewById(R.id.store_details_street) == null, 3000);
        assertNull(finder.findViewById(R.id.store_details_street));
        assertEquals(8, ((RecyclerView) finder.findViewById(R.id.stores_list)).getChildCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void voucherDetailOpensAtTheVoucherItIsHandedAndFinishesWithoutOne() throws Exception {
        signIn("test@example.com");
        // A signed-in user and imported club data are needed before a voucher can be read back.
        await(new VtcImportTask(RuntimeEnvironment.getApplication()).updateAllVtcData(null, null));
        // Takes the voucher at index 1 of getVouchers(0), so the screen must move off page 0 to
        // show it.
        Voucher voucher = new VtcDataEntityManager(RuntimeEnvironment.getApplication()).getVouchers(0).get(1);

        Activity detail = start(intent(VoucherDetailActivity.class).putExtra("VOUCHER", voucher));
        ViewPager pager = detail.findViewById(R.id.vouchers_view_pager);
        // Waiting for a page above 0 confirms the pager moved to the handed voucher instead of
        // staying on the first one.
        settle(() -> pager.getAdapter().getCount() > 0 && pager.getCurrentItem() > 0, 5000);
        // The adapter's mVouchers field is read by reflection to map the current page back to a
        // voucher.
        Field shown = pager.getAdapter().getClass().getDeclaredField("mVouchers");
        shown.setAccessible(true);
        assertEquals(voucher.getCampaignId(), ((List<Voucher>) shown.get(pager.getAdapter())).get(pager.getCurrentItem()).getCampaignId());

        // Without the VOUCHER extra the activity finishes as it starts.
        assertTrue(start(intent(VoucherDetailActivity.class)).isFinishing());
    }

    @Test
    public void voucherDetailSignedOutGivesWayToTheClubOverview() throws Exception {
        // There is no sign-in here, so even with a voucher the screen puts the club overview
        // fragment in its container.
        AppCompatActivity detail = start(intent(VoucherDetailActivity.class).putExtra("VOUCHER", new Voucher()));
        settle(() -> detail.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof VtcOverviewFragment, 3000);

        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof VtcOverviewFragment);
    }

    @Test
    public void tabPageShowsTheCmsPageOfItsCodenameAndNeedsOne() throws Exception {
        // The CODENAME extra selects which CMS page is loaded, and the title arrives with the
        // page, so the test waits on it.
        AppCompatActivity page = start(intent(TabPageActivity.class).putExtra("CODENAME", "1057500"));
        settle(() -> "Club advantages".equals(String.valueOf(page.getSupportActionBar().getTitle())), 5000);

        assertEquals("Club advantages", page.getSupportActionBar().getTitle().toString());
        // The collected texts are separated by newlines, which is why the expected heading and
        // body sit on two lines.
        String shown = texts(page.findViewById(R.id.fragmentContainer));
        assertTrue(shown, shown.contains("Points at every checkout\nEvery purchase earns club points."));
        // Starting without CODENAME must fail with this exact message.
        Exception missing = assertThrows(IllegalArgumentException.class, () -> start(intent(TabPageActivity.class)));
        assertEquals("cannot start TabPageActivity without CODENAME extra", missing.getMessage());
    }

    @Test
    public void searchFindsItemsByNameAndItsBackControlClosesIt() throws Exception {
        AppCompatActivity search = start(intent(ShoppingListSearchActivity.class));
        ((EditText) search.findViewById(R.id.search)).setText("Mil");

        assertTrue(texts(search.findViewById(R.id.fragmentContainer)).contains("Milk"));
        // The back control is the first child of the search field's parent layout.
        android.widget.ImageButton back = (android.widget.ImageButton) ((android.view.ViewGroup) search.findViewById(R.id.search).getParent()).getChildAt(0);
        back.performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchPutsAPickedNameOrTheTypedTextOnTheShoppingListAndClosesButNotABlankOne() throws Exception {
        AppCompatActivity search = start(intent(ShoppingListSearchActivity.class));
        EditText query = search.findViewById(R.id.search);
        // Whitespace-only text confirmed with Done must neither add an item nor close the screen.
        query.setText("  ");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Gives the screen 200 ms to react before checking that it stayed open.
        settle(() -> false, 200);
        assertFalse(search.isFinishing());
        query.setText("Mil");
        // The results view is the container's first child, and the first child of its second child
        // is the suggestion that adds Milk, as the final check expects.
        android.view.ViewGroup results = (android.view.ViewGroup) ((android.view.ViewGroup) search.findViewById(R.id.fragmentContainer)).getChildAt(0);
        ((android.view.ViewGroup) results.getChildAt(1)).getChildAt(0).performClick();
        settle(search::isFinishing, 3000);
        assertTrue(search.isFinishing());

        AppCompatActivity typed = start(intent(ShoppingListSearchActivity.class));
        ((EditText) typed.findViewById(R.id.search)).setText("Olive oil");
        ((EditText) typed.findViewById(R.id.search)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle(typed::isFinishing, 3000);
        assertTrue(typed.isFinishing());
        // Items keep the order they were added in: the picked name first, then the typed text.
        assertEquals(List.of("Milk", "Olive oil"), shoppingListItems().stream().map(ShoppingListItem::getTitle).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void textDialogHandsTheEnteredTextToItsCaller() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> results = new ArrayList<>();
        // The dialog reports through a fragment result under this key, with the entered text in
        // the bundle's text entry.
        host.getSupportFragmentManager().setFragmentResultListener("EditTextDialogFragment", host,
                (key, result) -> results.add(result.getString("text")));
        // A null tag is enough because the dialog is fetched below as the latest shown dialog, not
        // by tag.
        new EditTextDialogFragment().show(host.getSupportFragmentManager(), null);
        settle(() -> false, 100);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Takes the first EditText in the dialog's view tree.
        EditText field = first(dialog.getWindow().getDecorView(), EditText.class);
        field.setText("Weekend shopping");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> false, 100);

        // The confirm button is labelled OK, and one click delivers exactly one result.
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(List.of("Weekend shopping"), results);
    }

    @Test
    public void categoriesScreenListsTheCategoriesOfTheItemsOnTheShoppingList() throws Exception {
        // Bread has no category while Cheese and Milk share Dairy, so Dairy should be listed once
        // and Bread should fall under Other items.
        saveShoppingListItems(
                new ShoppingListItem(0, "Bread", false, null, null, 1, 1),
                new ShoppingListItem(0, "Cheese", false, "Dairy", null, 2, 1),
                new ShoppingListItem(0, "Milk", true, "Dairy", null, 3, 1));
        Activity categories = start(intent(CategoriesActivity.class));
        // Other items is the last heading, so its presence means the list is complete.
        settle(() -> texts(categories.findViewById(R.id.fragmentContainer)).contains("Other items"), 5000);

        assertEquals("Dairy\nOther items\n", texts(categories.findViewById(R.id.fragmentContainer)));
    }

    @Test
    public void shoppingListSearchBarOpensTheSearchOnceAndBackClosesTheList() throws Exception {
        ShoppingListActivity list = start(intent(ShoppingListActivity.class));
        // The second click must not start the search again, which the null from the second
        // getNextStartedActivity proves.
        list.getBinding().getSearchBar().performClick();
        list.getBinding().getSearchBar().performClick();

        assertEquals(ShoppingListSearchActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(list).getNextStartedActivity());
        // The view model's search flag stays on after the search opens.
        assertTrue(list.getViewModel().getSearchActive().getValue());
        // Clicking the first ImageButton in the toolbar must close the list.
        first(list.getBinding().getToolbar(), android.widget.ImageButton.class).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void flowEventOpensTheMainScreen() throws Exception {
        ShoppingListActivity list = start(intent(ShoppingListActivity.class));
        // runBlocking drives the Kotlin suspend function from Java: the lambda receives the scope
        // and the continuation and hands the continuation to emit.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> new SuspendTask(list, 2).emit("done", done));

        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
