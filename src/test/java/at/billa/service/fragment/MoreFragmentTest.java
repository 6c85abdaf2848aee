/*
 * Drives the "more" screen after a CMS fetch has filled the database. Legal and social paragraphs
 * without text are added first. The test then checks the lengths of both link lists, a legal
 * link's target URL, the version text, the tutorial-reset and tracking switches, and the store
 * intent of the rate button. It reuses text() and next() from the contact test, so each started
 * intent is read off the shared record in click order.
 */
package at.billa.service.fragment;

import static at.billa.service.fragment.ContactFragmentTest.next;
import static at.billa.service.fragment.ContactFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.RunningAppTest;
import at.billa.service.activity.ShoppinglistTutorialActivity;
import at.billa.service.cms.getcmscontent.GetCmsContentTask;
import at.billa.service.cms.getcmscontent.model.GetCmsContentParagraph;
import at.billa.service.database.OrmLiteDatabaseHelper;
import at.billa.service.utils.Tracker;

import bg.billa.app.R;

import com.adobe.mobile.MobilePrivacyStatus;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MoreFragmentTest extends RunningAppTest {

    @Test
    public void linksVersionSwitchesAndRate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The seen flag is committed before the screen opens, which is why the reset switch below
        // starts unchecked.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREFERENCE_EKL_SHOWN", true).commit();
        // The fetch must finish before the parent rows "Legals" and "Social" can be looked up in
        // the database.
        new GetCmsContentTask(context).updateHomeScreenConfig().waitForCompletion();
        // a legal and a social paragraph without a text are left out
        OrmLiteDatabaseHelper db = OpenHelperManager.getHelper(context, OrmLiteDatabaseHelper.class);
        // Each added paragraph has a name but no long text, and hangs under the CMS row with the
        // matching name; queryForFirst gives the first such row, or null if the fetch stored none.
        for (String name : new String[] {"Legals", "Social"}) {
            GetCmsContentParagraph empty = new GetCmsContentParagraph();
            empty.setName("imprint");
            empty.setParent(db.getGetCmsContentDao().queryBuilder().where().eq("name", name).queryForFirst());
            db.getGetCmsContentParagraphDao().create(empty);
        }
        Activity activity = open("inapp/more");

        RecyclerView legal = activity.findViewById(R.id.moreinfo_legal_list);
        RecyclerView social = activity.findViewById(R.id.moreinfo_social_list);
        // Both lists count 3 rows even though each parent now also has the added paragraph.
        assertEquals(3, legal.getAdapter().getItemCount());
        assertEquals(3, social.getAdapter().getItemCount());
        // The second legal row, child index 1, carries the privacy label and is the one clicked.
        assertEquals(activity.getString(R.string.moreinfo_btn_privacy),
                ((TextView) legal.getChildAt(1).findViewById(R.id.moreinfo_item_name)).getText().toString());
        legal.getChildAt(1).findViewById(R.id.more_btn).performClick();
        // The privacy link resolves against the test backend's base URL plus web/privacy.
        assertEquals(backend.baseUrl() + "web/privacy", next().getDataString());
        // The version field holds two lines and is compared as exact text.
        assertEquals("2.3.3\n62", text(activity, R.id.more_tv_version));

        // the tutorial was seen: the switch offers to show it again
        CompoundButton tutorial = activity.findViewById(R.id.more_sw_reset_ekl_tutorial);
        assertFalse(tutorial.isChecked());
        tutorial.performClick();
        // Clicking the switch clears the flag committed at the start; the check reads it back
        // through the tutorial activity's companion.
        assertFalse(ShoppinglistTutorialActivity.Companion.wasEklShown(context));

        CompoundButton tracking = activity.findViewById(R.id.more_sw_tracking);
        // The starting tracking state isn't assumed. If tracking was on, the click turns it off
        // and the SDK's privacy status becomes opt-out; if it was off, the status becomes opt-in.
        boolean was = tracking.isChecked();
        tracking.performClick();
        assertEquals(!was, Tracker.getInstance(context).getTrackingStatus());
        assertEquals(was ? MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT : MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN,
                com.adobe.mobile.Config.getPrivacyStatus());

        activity.findViewById(R.id.more_btn_app_rate).performClick();
        // The rate button opens a market details URL built from this app's own package name.
        assertEquals("market://details?id=" + context.getPackageName(), next().getDataString());
        assertTrue(context.getPackageName().startsWith("bg.billa"));
    }
}
