/*
 * Tests the flyer screen in two set-ups. In the first, the screen pages through flyer images in a
 * ViewPager with a counter. A toolbar button there opens a dialog that adds the current page to a
 * newly named shopping list. In the second, the stored CMS paragraph flyerurl is rewritten to a
 * test backend address. A WebView then loads that address, and the pager and the toolbar button
 * are gone. helper() gives the database helper that both reads the list the screen wrote and edits
 * the CMS paragraph.
 */
package at.billa.service.fragment.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import at.billa.service.RunningAppTest;
import at.billa.service.cms.getcmscontent.GetCmsContentTask;
import at.billa.service.cms.getcmscontent.model.GetCmsContentParagraph;
import at.billa.service.database.OrmLiteDatabaseHelper;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;

import bg.billa.app.R;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class FlyerFragmentTest extends RunningAppTest {

    @Test
    public void pagesFromCmsWithCounterAndPageToShoppingList() throws Exception {
        Activity activity = open("inapp/flyer");
        ViewPager pager = activity.findViewById(R.id.fragment_flyer_vp_pager);
        // settle is given a condition and a limit of 5000; the pager starts without an adapter, so
        // the page count is only read after the condition holds.
        settle(() -> pager.getAdapter() != null, 5000);
        assertEquals(4, pager.getAdapter().getCount());
        TextView counter = activity.findViewById(R.id.fragment_flyer_tx_name);
        // The counter is position plus one over the page count: position 0 of 4 reads 1/4, and
        // setCurrentItem(2) below makes it 3/4.
        assertEquals("1/4", counter.getText().toString());
        // The first page is an ImageView whose drawable arrives later, so a second settle waits
        // for it.
        settle(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null, 5000);
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
        pager.setCurrentItem(2);
        assertEquals("3/4", counter.getText().toString());

        activity.findViewById(R.id.toolbar_flyer_iv_offers).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's name field is found by walking its decor view, because the test doesn't
        // refer to the field by id.
        firstEditText(dialog.getWindow().getDecorView()).setText("Weekend");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Exactly one list entry results. Its list is named Weekend, and its item is named with
        // the string resource plus the one-based page number, so pager position 2 gives " 3".
        List<ShoppingListShopItem> items = helper().getShoppingListItemDao().queryForAll();
        assertEquals(1, items.size());
        assertEquals("Weekend", helper().getShoppingListDao().queryForId(items.get(0).getShoppingList().getId()).getName());
        assertEquals(activity.getString(R.string.add_flyer_to_shopping_list) + " 3", items.get(0).getShopItem().getName());
    }

    @Test
    public void webPageWhenCmsGivesFlyerUrl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The fetch has to finish before the flyerurl paragraph exists to be queried; get(0)
        // throws if none was stored.
        new GetCmsContentTask(context).updateHomeScreenConfig().waitForCompletion();
        Dao<GetCmsContentParagraph, Integer> paragraphs = helper().getGetCmsContentParagraphDao();
        GetCmsContentParagraph url = paragraphs.queryForEq("name", "flyerurl").get(0);
        // The long text is rewritten to a test backend URL, so the WebView's last loaded URL can
        // be compared exactly.
        url.setLongtext(backend.baseUrl() + "web/flyer");
        paragraphs.update(url);

        Activity activity = open("inapp/flyer");
        WebView web = activity.findViewById(R.id.flyer_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(backend.baseUrl() + "web/flyer", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_flyer_vp_pager).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_flyer_iv_offers).getVisibility());
    }

    /**
     * Depth-first search in child order that includes the view itself. It returns the first
     * EditText found, or null when the tree has none.
     */
    static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static OrmLiteDatabaseHelper helper() {
        // Returns the ORMLite helper for the application context, so the test reads the same
        // tables the screens write.
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), OrmLiteDatabaseHelper.class);
    }
}
