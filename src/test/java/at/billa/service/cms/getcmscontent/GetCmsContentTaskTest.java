/*
 * Checks that the CMS content task stores the home screen configuration together with its
 * paragraphs, images and meta infos, and that a second update run straight after stores nothing
 * new. It also checks that deletes made on one thread are visible to another, that visibility
 * dates keep their afternoon hour, and that consent items are imported. Each test blocks on the
 * returned task with the inherited await before asserting.
 */
package at.billa.service.cms.getcmscontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import at.billa.service.BackendTest;
import at.billa.service.cms.getcmscontent.model.GetCmsContentMetaInfos;
import at.billa.service.cms.getcmscontent.utils.GetCmsContentUtils;
import at.billa.service.config.Config;
import at.billa.service.database.OrmLiteDatabaseHelper;
import at.billa.service.importer.communicationSettings.CommunicationSettingsHelperKt;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GetCmsContentTaskTest extends BackendTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void homeConfigIsStoredAndNotFetchedAgainWithinSixMinutes() throws Exception {
        OrmLiteDatabaseHelper helper = OpenHelperManager.getHelper(context, OrmLiteDatabaseHelper.class);
        // The second constructor argument here clears the config, which the test treats as the
        // clean-up step that runs before an import.
        await(new GetCmsContentTask(context, () -> new Config(context).deleteAll()).updateHomeScreenConfig());

        // Exactly one StartScreenWidgetConfig row is expected, so an import must not leave
        // duplicate rows.
        assertEquals(1, helper.getGetCmsContentDao().queryForEq("name", "StartScreenWidgetConfig").size());
        assertTrue(helper.getGetCmsContentParagraphDao().countOf() > 0);
        assertTrue(helper.getGetCmsImageDao().countOf() > 0);
        assertTrue(helper.getGetCmsMetaInfoDao().countOf() > 0);
        // The contact headline is read back through Config, which shows the CMS content reached
        // the stored config and not only the tables.
        assertEquals("Shop customer service", new Config(context).getContactData().getHeadLine());

        new Config(context).deleteAll();
        // Runs right after the first update with no clean-up step, so the test expects the fetch
        // to be skipped and the row count to stay at zero after deleteAll.
        await(new GetCmsContentTask(context, null).updateHomeScreenConfig());
        assertEquals(0, helper.getGetCmsContentDao().queryForEq("name", "StartScreenWidgetConfig").size());
    }

    @Test
    public void importsOnOneWorkerThreadCommitAndOtherThreadsCanRead() throws Exception {
        OrmLiteDatabaseHelper helper = OpenHelperManager.getHelper(context, OrmLiteDatabaseHelper.class);
        // Seeds the tables first, so the deletes below have rows to work on.
        await(new GetCmsContentTask(context).updateHomeScreenConfig());
        // Two single-thread executors put the write and the read on different threads.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        ExecutorService reader = Executors.newSingleThreadExecutor();
        try {
            // Each import starts with the clean-up, whose delete nests the content and paragraph batches.
            for (int i = 0; i < 2; i++) {
                // The ten-second timeout turns a hang in the nested delete into a failed test
                // instead of a stuck one.
                worker.submit(() -> new Config(context).deleteAll()).get(10, TimeUnit.SECONDS);
            }
            // Zero rows seen from the other thread means the worker's deletes were committed.
            assertEquals(0, (int) reader.submit(() -> helper.getGetCmsContentDao()
                    .queryForEq("name", "StartScreenWidgetConfig").size()).get(10, TimeUnit.SECONDS));
        } finally {
            // Shutting down in finally stops the executor threads even when an assertion fails.
            worker.shutdownNow();
            reader.shutdownNow();
        }
    }

    @Test
    public void visibilityDatesWithAnAfternoonTimeKeepTheirHour() {
        // A 12-hour time with PM must parse to 14:30, not 2:30.
        Date start = GetCmsContentUtils.getDateRange(Arrays.asList(
                new GetCmsContentMetaInfos("BillaAPP-VisibilityStartDate", "3/14/2026 2:30:00 PM"))).start;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        assertEquals(14, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, calendar.get(Calendar.MINUTE));
    }

    @Test
    public void consentItemsLoadFromTheCmsPage() throws Exception {
        await(CommunicationSettingsHelperKt.importConsent(context));
        // The consent page is expected to yield three communication settings items.
        assertEquals(3, new Config(context).getCommunicationSettingsItems().size());
    }
}
