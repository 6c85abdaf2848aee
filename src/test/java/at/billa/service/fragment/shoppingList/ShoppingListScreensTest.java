/*
 * End-to-end tests of the shopping list screens under Robolectric with native graphics. Lists and
 * items are seeded through the ShoppingHelper returned for the application, and each bolts task is
 * awaited. The overview is then opened through the router, so the routed intent is checked as
 * well. Typing and clicks follow, while until() pumps the main looper and sleeps so that
 * background loads and rebinds can land. Rows are found by their exact visible text and turned
 * into their ViewHolder, which gives the tests the row's buttons and fields. A nested
 * ContentProvider plays a gallery app for the photo-picking test.
 */
package at.billa.service.fragment.shoppingList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.ParcelFileDescriptor;
import java.io.FileNotFoundException;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CompoundButton;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import at.billa.service.activity.MoreActivity;
import at.billa.service.activity.ShopItemImageActivity;
import at.billa.service.activity.ShoppinglistTutorialActivity;
import at.billa.service.activity.FlyerActivity;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import android.content.Intent;
import android.os.Build;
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
import at.billa.service.utils.ImagePicker;
import at.billa.service.utils.RouterConfig;
import at.billa.service.view.adapter.ShopItemsRecycleAdapter;
import at.billa.service.view.adapter.ShoppingItemsSwipeRecycleAdapter;
import at.billa.service.view.adapter.ShoppingRecycleAdapter;
import at.billa.service.view.viewHolders.ShopItemViewHolder;
import at.billa.service.view.viewHolders.ShopItemViewSwipeHolder;
import at.billa.service.view.viewHolders.ShoppingListViewHolder;
import at.billa.service.webservices.general.PreferenceManager;

import bg.billa.app.R;

import bolts.Task;

import com.squareup.picasso.Picasso;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/** The shopping list screens, opened through the route inapp/shoppingList. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShoppingListScreensTest extends AppTest {

    static ShoppingHelper helper() {
        // Every call asks getInstance with the application context, so seeding and reading go
        // through the same helper the screens use.
        return ShoppingHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    static <T> T await(Task<T> task) throws Exception {
        // Blocks the test thread until the bolts task ends, then returns its result; getResult
        // gives null rather than throwing when the task faulted.
        task.waitForCompletion();
        return task.getResult();
    }

    /** Opens the overview by its route; the tutorials count as seen unless asked for. */
    static Activity open(boolean tutorials) {
        // Both seen flags are committed synchronously before the activity exists, so no tutorial
        // dialog appears. Passing true leaves whatever flags are already stored.
        if (!tutorials) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("PREFERENCE_EKL_SHOWN", true).putBoolean("PREFERENCE_EKL_DETAIL_SHOWN", true).commit();
        }
        // The router only records a start; the intent is taken from the application's record, its
        // target is checked, and setup() runs the activity from create through resume.
        RouterConfig.getInstance().open(RuntimeEnvironment.getApplication(), "inapp/shoppingList");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShoppingListActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ShoppingListActivity.class, intent).setup().get();
        // An always-true value still idles five rounds, because the loop stops only once i > 3,
        // which gives the first loads time to finish.
        until(() -> true);
        return activity;
    }

    /** Runs the UI and background work until the value is there (non-null, not false). */
    static <T> T until(Supplier<T> value) {
        T result = null;
        // Each of at most 100 rounds advances the main looper by 50 ms and then sleeps 10 ms of
        // real time, so worker threads can post results. For example, until(() -> null) runs all
        // 100 rounds, 5000 ms of looper time, and returns null.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            result = value.get();
            // A value only counts from the fifth round on. After round 100 the last value is
            // returned as it is, even when it is null or false.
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
        // Only the shopping_list RecyclerView is searched. It holds list rows on the overview and
        // item rows on a list's screen.
        RecyclerView list = activity.findViewById(R.id.shopping_list);
        TextView view = find(list, text);
        // The cast to H is unchecked here, so a holder of another type fails with
        // ClassCastException where the caller assigns it.
        return view == null ? null : (H) list.findContainingViewHolder(view);
    }

    static TextView find(View view, String text) {
        // A view that is not VISIBLE cuts off its whole subtree, and EditTexts never match, so a
        // row in edit mode isn't found by the text in its field.
        if (view.getVisibility() != View.VISIBLE || view instanceof EditText) {
            return null;
        }
        // Only a full, exact text match counts, and the first match in depth-first child order
        // wins.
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
        // The list's counter shows its two items; a list without items shows an empty counter, not
        // 0.
        assertEquals("2", row.shoppingListNumberTV.getText().toString());

        EditText name = activity.findViewById(R.id.new_shoppint_list_et);
        name.requestFocus();
        name.setText("Party");
        activity.findViewById(R.id.add_new_item).performClick();
        // until returns once the new row is bound, which also hands back its holder.
        row = until(() -> row(activity, "Party"));
        assertEquals("", row.shoppingListNumberTV.getText().toString());

        // Edit mode swaps in titleET; IME_ACTION_DONE commits the new name, and the row is then
        // found by that name.
        row.editButton.performClick();
        row.titleET.setText("Birthday");
        row.titleET.onEditorAction(EditorInfo.IME_ACTION_DONE);
        row = until(() -> row(activity, "Birthday"));

        // Ticking a list moves it directly below a "Completed lists" header, which is one adapter
        // position above it.
        row.selectedButton.performClick();
        RecyclerView.ViewHolder header = until(() -> row(activity, "Completed lists"));
        // The holder is looked up again after the move, as the RecyclerView may have rebound or
        // replaced the earlier one.
        row = row(activity, "Birthday");
        assertEquals(header.getAdapterPosition() + 1, row.getAdapterPosition());
        // Unticking the only completed list makes the header disappear.
        row.selectedButton.performClick();
        until(() -> row(activity, "Completed lists") == null);
        assertNull(row(activity, "Completed lists"));

        row = row(activity, "Birthday");
        // The swipe layout is opened from the right edge without animation, which exposes the
        // delete button.
        row.swipeLayout.open(false, com.daimajia.swipe.SwipeLayout.DragEdge.Right);
        row.deleteButton.performClick();
        RecyclerView lists = activity.findViewById(R.id.shopping_list);
        // One list remains, both in the adapter and in the database.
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
        // Done on the overview's entry field creates the list and opens it at once, so the name
        // appears in the list header's list_name_tv.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(R.id.list_name_tv, until(() -> find(activity.findViewById(R.id.list_items_header), "Weekend")).getId());

        // The field is looked up again because the items screen now has a field with this id.
        EditText entry = activity.findViewById(R.id.new_shoppint_list_et);
        entry.requestFocus();
        entry.setText("Mil");
        View search = activity.findViewById(R.id.search_shop_items_view);
        // Typing "Mil" fills the suggestion view, and the catalog entry "Milk" is matched there by
        // its exact text.
        TextView suggestion = until(() -> find(search, "Milk"));
        // A catalog item has no delete icon: only the user's own items have one.
        assertEquals(View.GONE, ((View) suggestion.getParent()).findViewById(R.id.delete_shopping_item).getVisibility());
        suggestion.performClick();
        // Picking a suggestion writes "name : " into the field, so only the amount is typed after
        // it; the row then shows "2 l" as the amount.
        assertEquals("Milk : ", entry.getText().toString());
        entry.append("2 l");
        activity.findViewById(R.id.add_new_item).performClick();
        ShopItemViewSwipeHolder row = until(() -> row(activity, "Milk"));
        assertEquals("2 l", row.shopItemAmountTV.getText().toString());
        assertEquals(0, helper().getShopItems(1, "").size());

        // Free text with the amount first, "2 kg Äpfel", is split into the name Äpfel and the
        // amount 2 kg. Submitting it also hides the suggestion view.
        entry.setText("2 kg Äpfel");
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);
        row = until(() -> row(activity, "Äpfel"));
        assertEquals("2 kg", row.shopItemAmountTV.getText().toString());
        assertEquals(View.GONE, search.getVisibility());
        // The counter counts items that are not ticked: 2 here, 1 after ticking Milk, and 2 again
        // after unticking it.
        TextView counter = activity.findViewById(R.id.list_list_size_tv);
        assertEquals("2", counter.getText().toString());

        ((ShopItemViewSwipeHolder) row(activity, "Milk")).itemSelector.performClick();
        // Ticking puts Milk right below a "Done" header; unticking the only ticked item removes
        // that header.
        RecyclerView.ViewHolder header = until(() -> row(activity, "Done"));
        assertEquals(header.getAdapterPosition() + 1, row(activity, "Milk").getAdapterPosition());
        assertEquals("1", counter.getText().toString());
        ((ShopItemViewSwipeHolder) row(activity, "Milk")).itemSelector.performClick();
        until(() -> row(activity, "Done") == null);
        assertEquals("2", counter.getText().toString());

        row = row(activity, "Äpfel");
        // Edit mode shows "name : amount" in one field. Changing the amount to 3 kg and pressing
        // Done keeps the name Äpfel.
        row.editButton.performClick();
        assertEquals("Äpfel : 2 kg", row.itemTitleET.getText().toString());
        row.itemTitleET.setText("Äpfel : 3 kg");
        row.itemTitleET.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Äpfel", ((ShopItemViewSwipeHolder) until(() -> row(activity, "3 kg"))).shopItemNameTV.getText().toString());

        row = row(activity, "Milk");
        // After the swipe and delete, one item is left, so the counter falls to 1.
        row.swipeLayout.open(false, com.daimajia.swipe.SwipeLayout.DragEdge.Right);
        row.deleteButton.performClick();
        until(() -> row(activity, "Milk") == null);
        assertEquals("1", counter.getText().toString());
    }

    @Test
    public void aListIsSentAsTextThroughTheShareChooser() throws Exception {
        ShoppingList list = await(helper().createShoppingList(new ShoppingList("Weekend", 1)));
        await(helper().saveShopItem(list, new ShopItem("Milk"), "2 l"));
        await(helper().saveShopItem(list, new ShopItem("Bread"), null));
        Activity activity = open(false);
        ((ShoppingListViewHolder) row(activity, "Weekend")).sendButton.performClick();

        // The send button starts a chooser wrapping an ACTION_SEND. Its text has a header with the
        // list name, then one "* amount name" line per item. Bread was saved with a null amount,
        // so its line is only "* Bread".
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Shopping list Weekend", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Shopping list: Weekend\n\nItems:\n\n* 2 l Milk\n* Bread\n",
                send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void theCameraWritesThePhotoThroughTheGrantedContentUriAndItReachesTheItem() throws Exception {
        ShoppingList list = await(helper().createShoppingList(new ShoppingList("Weekend", 1)));
        await(helper().saveShopItem(list, new ShopItem("Milk"), "2 l"));
        // Registering a resolver for ACTION_IMAGE_CAPTURE makes the package manager report a
        // camera app, and the capture intent is aimed at that package.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "org.example.camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Activity activity = open(false);
        ((ShoppingListViewHolder) row(activity, "Weekend")).topContent.performClick();
        ((ShopItemViewSwipeHolder) until(() -> row(activity, "Milk"))).cameraButton.performClick();

        // The chooser is started for a result. Its inner intent writes to a FileProvider content
        // URI and must carry both URI grant flags; the mask ignores any other flags.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent takePhoto = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.camera", takePhoto.getPackage());
        Uri output = takePhoto.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://bg.billa.app.fileprovider/images/tempImage", output.toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                takePhoto.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        // The test writes a 1024x768 PNG into the granted URI through the content resolver, as the
        // camera would.
        try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data intent, so the app has to read the photo from its own output
        // URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        // The Milk row's image turning visible shows that the photo reached the item.
        until(() -> {
            ShopItemViewSwipeHolder milk = row(activity, "Milk");
            return milk.itemImage.getVisibility() == View.VISIBLE ? milk : null;
        });
    }

    @Test
    public void aPickedPhotoIsStoredForTheItemAndShownFullScreenAnUnreadableOneIsIgnored() throws Exception {
        ShoppingList list = await(helper().createShoppingList(new ShoppingList("Weekend", 1)));
        await(helper().saveShopItem(list, new ShopItem("Milk"), "2 l"));
        // Registering a resolver for ACTION_PICK on external images makes a gallery package
        // available to the chooser.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "org.example.gallery";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        Activity activity = open(false);
        ((ShoppingListViewHolder) row(activity, "Weekend")).topContent.performClick();
        ((ShopItemViewSwipeHolder) until(() -> row(activity, "Milk"))).cameraButton.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("org.example.gallery", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        // The first result names an authority that no provider serves, so the item gets no image
        // and itemImage stays gone.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://org.example.gone/1")));
        assertEquals(View.GONE, ((ShopItemViewSwipeHolder) until(() -> row(activity, "Milk"))).itemImage.getVisibility());

        ((ShopItemViewSwipeHolder) row(activity, "Milk")).cameraButton.performClick();
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The file is written into a static field, because Robolectric creates the provider
        // instance and it reads the file from there.
        Gallery.photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(Gallery.photo)) {
            Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The provider is registered only here, after the case with the unserved authority.
        Robolectric.setupContentProvider(Gallery.class, "org.example.gallery");
        // For /lost, openAssetFile throws while query still answers, so a known orientation
        // without readable bytes must also leave the image hidden.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://org.example.gallery/lost")));
        assertEquals(View.GONE, ((ShopItemViewSwipeHolder) until(() -> row(activity, "Milk"))).itemImage.getVisibility());
        ((ShopItemViewSwipeHolder) row(activity, "Milk")).cameraButton.performClick();
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://org.example.gallery/photo")));
        // For /photo the query returns only a display name and the file opens read-only; the image
        // then becomes visible.
        ShopItemViewSwipeHolder row = until(() -> {
            ShopItemViewSwipeHolder milk = row(activity, "Milk");
            return milk.itemImage.getVisibility() == View.VISIBLE ? milk : null;
        });

        // Tapping the image starts the full-screen activity, which is built from the recorded
        // intent and shows the item's name.
        row.itemImage.performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        Activity image = Robolectric.buildActivity(ShopItemImageActivity.class, show).setup().get();
        until(() -> find(image.getWindow().getDecorView(), "Milk"));
        ImageView view = image.findViewById(R.id.activity_shopitem_iv_image);
        // The 1024-pixel-wide photo arrives at 512 pixels wide on that screen.
        assertEquals(512, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void tutorialsAreOfferedOnceAndOfferedAgainAfterAResetOnTheMoreScreen() throws Exception {
        // The flags are left unset, so the overview offers the introduction. Accepting it starts a
        // four-page tutorial, which finishes when its navigator view is clicked.
        Activity activity = open(true);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Would you like a short introduction to the shopping list?",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the click run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Activity tutorial = Robolectric.buildActivity(ShoppinglistTutorialActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(4, ((ViewPager) tutorial.findViewById(R.id.viewpagerTutorial)).getAdapter().getCount());
        tutorial.findViewById(R.id.viewPagerNavigatorView).performClick();
        assertTrue(tutorial.isFinishing());

        EditText name = activity.findViewById(R.id.new_shoppint_list_et);
        name.setText("Weekend");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Creating the first list leads to a second offer, titled "Editing a list", which is
        // declined here and must close.
        until(() -> find(activity.findViewById(R.id.list_items_header), "Weekend"));
        offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Editing a list", ((TextView) offer.findViewById(R.id.alertTitle)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offer.isShowing());
        // Opening the overview again shows no new dialog, since the latest one is still the
        // declined offer.
        open(true);
        assertEquals(offer, ShadowDialog.getLatestDialog());

        // The more screen is reached through its own route; its reset switch starts off, because
        // both offers have been answered.
        RouterConfig.getInstance().open(RuntimeEnvironment.getApplication(), "inapp/more");
        Activity more = Robolectric.buildActivity(MoreActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        CompoundButton reset = until(() -> more.findViewById(R.id.more_sw_reset_ekl_tutorial));
        assertFalse(reset.isChecked());
        // After the reset, the next overview open shows a new dialog again.
        reset.performClick();
        open(true);
        assertNotEquals(offer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFlyerPageIsAddedToANewListAndThenToAChosenList() throws Exception {
        BackendServer backend = BackendServer.start(0);
        // The backend property is set for this test only; finally clears it and stops the server
        // even when an assert fails.
        System.setProperty("billa.backend.url", backend.baseUrl());
        try {
            RouterConfig.getInstance().open(RuntimeEnvironment.getApplication(), "inapp/flyer");
            Activity flyer = Robolectric.buildActivity(FlyerActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            // The counter text "1/4" shows that the flyer pages have loaded.
            until(() -> find(flyer.getWindow().getDecorView(), "1/4"));
            flyer.findViewById(R.id.toolbar_flyer_iv_offers).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Confirming with an empty name sets an error on the dialog's field, which is the
            // first child of the custom view; the dialog stays usable for the retry with a name.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            EditText name = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
            assertEquals("Please enter a name.", name.getError().toString());
            name.setText("Weekend");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("The item was added to Weekend.", ShadowToast.getTextOfLatestToast());

            // This time the negative button leads to a second dialog that lists the existing
            // lists. Clicking item 0 adds the page to Weekend.
            flyer.findViewById(R.id.toolbar_flyer_iv_offers).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(dialog.getListView()).performItemClick(0);
            ShoppingList weekend = helper().getShoppingLists().get(0);
            // Weekend now has two active items. The entry at index 1 is named "Flyer page 1" and
            // takes its image URL from the backend's images path.
            assertEquals(2, weekend.getCountOfActiveItems());
            ShoppingListShopItem entry = helper().getShoppingList(weekend).get(1);
            assertEquals("Flyer page 1", entry.getShopItem().getName());
            assertEquals(backend.baseUrl() + "images/620001", entry.getImageUrl());
        } finally {
            System.clearProperty("billa.backend.url");
            backend.stop();
        }
    }

    @Test
    public void leavingAListEndsItsLoadersAlsoWhileItsItemsStillLoad() throws Exception {
        ShoppingList weekend = await(helper().createShoppingList(new ShoppingList("Weekend", 1)));
        await(helper().saveShopItem(weekend, new ShopItem("Bread"), "1"));
        FragmentActivity activity = (FragmentActivity) open(false);
        ((ShoppingListViewHolder) row(activity, "Weekend")).topContent.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        until(() -> true);

        // The second time, the overview fragment in R.id.content is searched and the parent of the
        // "Weekend" text is clicked.
        View overview = activity.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        ((View) until(() -> find(overview, "Weekend")).getParent()).performClick();
        until(() -> row(activity, "Bread"));
        activity.onBackPressed();
        until(() -> true);
        StringWriter loaders = new StringWriter();
        // Each line of the loader dump that starts with two spaces and "#" is one loader, and
        // exactly one must remain after both exits.
        activity.getSupportLoaderManager().dump("", null, new PrintWriter(loaders), null);
        assertEquals(1, loaders.toString().lines().filter(line -> line.startsWith("  #")).count());
    }

    @Test
    public void editorActionsOtherThanDoneWithoutAKeyEventChangeNothing() throws Exception {
        ShoppingList weekend = await(helper().createShoppingList(new ShoppingList("Weekend", 1)));
        await(helper().saveShopItem(weekend, new ShopItem("Milk"), "2 l"));
        Activity activity = open(false);
        EditText name = activity.findViewById(R.id.new_shoppint_list_et);
        name.setText("Party");
        // IME_ACTION_NEXT on the overview field must not create a list named Party.
        name.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ((ShoppingListViewHolder) row(activity, "Weekend")).topContent.performClick();
        ShopItemViewSwipeHolder milk = until(() -> row(activity, "Milk"));

        EditText entry = activity.findViewById(R.id.new_shoppint_list_et);
        entry.setText("Bread");
        // The looper is pumped after typing and before the GO action, so anything triggered by the
        // typing has run by then.
        until(() -> true);
        entry.onEditorAction(EditorInfo.IME_ACTION_GO);
        milk.editButton.performClick();
        milk.itemTitleET.setText("Milk : 3 l");
        milk.itemTitleET.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        until(() -> true);
        // GO on the items field and NEXT on Milk's edit field are ignored as well: the data keeps
        // one list and one item, and the amount stays 2 l rather than 3 l.
        assertEquals(1, helper().getShoppingLists().size());
        assertEquals(1, helper().getShoppingList(weekend).size());
        assertEquals("2 l", helper().getShoppingList(weekend).get(0).getAmount());
    }

    @Test
    public void aRecycledListRowShowsItsOwnListAndAsTheHeaderOpensNone() throws Exception {
        await(helper().createShoppingList(new ShoppingList("Weekend", 1)));
        await(helper().createShoppingList(new ShoppingList("Party", 1)));
        await(helper().createShoppingList(new ShoppingList("Holiday", 0)));
        FragmentActivity activity = (FragmentActivity) open(false);
        RecyclerView lists = activity.findViewById(R.id.shopping_list);
        ShoppingRecycleAdapter adapter = (ShoppingRecycleAdapter) lists.getAdapter();
        // All positions are read from rows bound on the overview, including the header that the
        // seeded lists produce.
        int header = row(activity, "Completed lists").getAdapterPosition();
        int weekend = row(activity, "Weekend").getAdapterPosition();
        int party = row(activity, "Party").getAdapterPosition();
        // A detached holder is created and bound by hand, which imitates recycling. Edit mode set
        // while it shows Weekend must not carry over to the header.
        ShoppingListViewHolder row = adapter.onCreateViewHolder(lists, 0);

        adapter.onBindViewHolder(row, weekend);
        row.editButton.performClick();
        adapter.onBindViewHolder(row, header);
        assertEquals(View.VISIBLE, row.shoppingListNameTV.getVisibility());
        assertEquals(View.GONE, row.titleET.getVisibility());
        // Clicking the header's content must open nothing, so the back stack stays empty.
        row.topContent.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Deleting while the holder shows Party and then rebinding it to Weekend must leave it
        // visible with Weekend's name, while Party leaves the live list.
        adapter.onBindViewHolder(row, party);
        row.deleteButton.performClick();
        adapter.onBindViewHolder(row, weekend);
        assertEquals(View.VISIBLE, row.itemView.getVisibility());
        assertEquals("Weekend", row.shoppingListNameTV.getText().toString());
        until(() -> row(activity, "Party") == null);
    }

    @Test
    public void aRecycledItemRowShowsItsOwnNameAndPicture() throws Exception {
        ShoppingList list = await(helper().createShoppingList(new ShoppingList("Weekend", 1)));
        await(helper().saveShopItem(list, new ShopItem("Milk"), "2 l"));
        await(helper().saveShopItem(list, new ShopItem("Bread"), null));
        List<ShoppingListShopItem> entries = helper().getShoppingList(list);
        // Milk gets an 8x8 bitmap stored through the helper, and Bread gets a file URI to a 64x64
        // PNG in the cache directory.
        await(helper().updateShoppingListShopItem(entries.get(0).getId(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        File bread = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bread.png");
        try (FileOutputStream out = new FileOutputStream(bread)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        entries.get(1).setImageUrl(Uri.fromFile(bread).toString());
        await(helper().updateShoppingListShopItem(entries.get(1)));
        Activity activity = open(false);
        ((ShoppingListViewHolder) row(activity, "Weekend")).topContent.performClick();
        int milk = ((RecyclerView.ViewHolder) until(() -> row(activity, "Milk"))).getAdapterPosition();
        int breadPosition = row(activity, "Bread").getAdapterPosition();
        RecyclerView items = activity.findViewById(R.id.shopping_list);
        ShoppingItemsSwipeRecycleAdapter adapter = (ShoppingItemsSwipeRecycleAdapter) items.getAdapter();
        ShopItemViewSwipeHolder row = adapter.onCreateViewHolder(items, 0);
        // Invalidating Picasso's cache entry for the file means Bread's picture must be decoded
        // again, asynchronously, when it is bound.
        Picasso.with(activity).invalidate(bread);

        // Edit mode set while showing Milk must not carry over when the holder is rebound to
        // Bread.
        adapter.onBindViewHolder(row, milk);
        row.editButton.performClick();
        adapter.onBindViewHolder(row, breadPosition);
        assertEquals(View.VISIBLE, row.shopItemNameTV.getVisibility());
        assertEquals(View.GONE, row.itemTitleET.getVisibility());

        // The bread's download, started above, ends after the row shows the milk's photo.
        adapter.onBindViewHolder(row, milk);
        // A null value makes until run all 100 rounds, 5000 ms of looper time, which gives the
        // late Bread load time to finish. The row must still show Milk's 8-pixel picture.
        until(() -> null);
        assertEquals(8, ((BitmapDrawable) row.itemImage.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aRecycledSuggestionRowOffersDeleteOnlyForTheUsersOwnItem() {
        FragmentActivity activity = (FragmentActivity) open(false);
        // The adapter is built directly, with Jam as the user's own item and Milk as a catalog
        // one. Binding both into one holder shows that a rebind hides the delete icon again.
        ShopItemsRecycleAdapter adapter = new ShopItemsRecycleAdapter(activity, null, 0, helper(), 1);
        adapter.setData(Arrays.asList(new ShopItem("Jam", 1), new ShopItem("Milk", 0)));
        ShopItemViewHolder row = adapter.onCreateViewHolder(new android.widget.FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.deleteItem.getVisibility());
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.deleteItem.getVisibility());
    }

    /**
     * A gallery app's photo, which answers without an orientation column, and a lost photo, whose
     * orientation is still known. The descriptor is left open: closing one needs java.io opened to
     * Robolectric.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set the file before Robolectric creates the provider.
         */
        static File photo;

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
            // The lost path fails to open, as a file that no longer exists would.
            if (uri.getPath().equals("/lost")) {
                throw new FileNotFoundException(uri.toString());
            }
            // Wraps a read-only descriptor on the photo in a subclass whose close does nothing;
            // UNKNOWN_LENGTH means reading runs to the end of the file.
            return new AssetFileDescriptor(new ParcelFileDescriptor(ParcelFileDescriptor.open(photo,
                    ParcelFileDescriptor.MODE_READ_ONLY)) {
                @Override
                public void close() {
                }
            }, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // For /lost the cursor takes the caller's projection as its columns and holds 90 as
            // its one value; any other path gets only a display-name column. addRow needs one
            // value per column, so a /lost query must ask for exactly one column.
            MatrixCursor cursor = new MatrixCursor(u.getPath().equals("/lost") ? p : new String[]{"_display_name"});
            cursor.addRow(new Object[]{u.getPath().equals("/lost") ? 90 : "photo.png"});
            return cursor;
        }
        /**
         * The remaining provider operations answer with null or 0 and change nothing.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
