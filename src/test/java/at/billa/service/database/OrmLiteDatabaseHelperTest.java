/*
 * Checks the ORM database helper: the bundled database is copied on first start, an upgrade keeps
 * shopping lists while recreating other tables, and CMS deletes cascade. A CMS content row is
 * stored with one paragraph, and that paragraph carries an image and a meta info. Deleting the
 * content row is expected to empty all four tables, while a delete by query is expected to be
 * refused.
 */
package at.billa.service.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.billa.service.AppTest;

import android.content.Context;

import at.billa.service.cms.getcmscontent.model.GetCmsContent;
import at.billa.service.cms.getcmscontent.model.GetCmsContentImage;
import at.billa.service.cms.getcmscontent.model.GetCmsContentMetaInfos;
import at.billa.service.cms.getcmscontent.model.GetCmsContentParagraph;
import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.importer.vtc.model.Voucher;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OrmLiteDatabaseHelperTest extends AppTest {

    private Context context;
    private OrmLiteDatabaseHelper helper;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test shares the helper obtained here through OpenHelperManager.
        helper = OpenHelperManager.getHelper(context, OrmLiteDatabaseHelper.class);
    }


    @Test
    public void firstStartCopiesTheBundledDatabaseWithItsCatalog() throws Exception {
        // The bundled catalog holds shop items but no shopping lists.
        assertTrue(context.getDatabasePath("ormlite.db").exists());
        assertTrue(helper.getShoppingItemDao().countOf() > 0);
        assertEquals(0, helper.getShoppingListDao().countOf());
    }

    @Test
    public void upgradeKeepsShoppingRowsAndRecreatesTheOtherTables() throws Exception {
        helper.getShoppingListDao().create(new ShoppingList("Weekend", 1));
        Voucher voucher = new Voucher();
        voucher.setCampaignId("1");
        helper.getVouchersDao().create(voucher);

        // Calls onUpgrade directly from version 9 to 10 on the live database. The test expects the
        // shopping list to survive, the voucher table to come back empty and the catalog to stay
        // filled.
        helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 9, 10);

        assertEquals("Weekend", helper.getShoppingListDao().queryForAll().get(0).getName());
        assertEquals(0, helper.getVouchersDao().countOf());
        assertTrue(helper.getShoppingItemDao().countOf() > 0);
    }

    @Test
    public void deletingCmsContentDeletesParagraphsImagesAndMetaInfos() throws Exception {
        GetCmsContentParagraph paragraph = GetCmsContentParagraph.builder().withName("headline")
                .withLongtext("Hello").build();
        GetCmsContent content = new GetCmsContent("Contact", Collections.singletonList(paragraph));
        helper.getGetCmsContentDao().create(content);
        // Each child is linked to a parent that has already been stored, so the foreign reference
        // points to an existing row.
        paragraph.setParent(content);
        helper.getGetCmsContentParagraphDao().create(paragraph);
        GetCmsContentImage image = new GetCmsContentImage("42", "Contact");
        image.setParent(paragraph);
        helper.getGetCmsImageDao().create(image);
        GetCmsContentMetaInfos metaInfo = new GetCmsContentMetaInfos("visible", "true");
        metaInfo.setParent(paragraph);
        helper.getGetCmsMetaInfoDao().create(metaInfo);

        // The content is read back from the database so that its paragraph collection comes from
        // the stored rows.
        GetCmsContent stored = helper.getGetCmsContentDao().queryForAll().get(0);
        assertEquals(1, stored.getParagraphs().size());
        // Deleting through the collection overload is expected to remove the paragraph, image and
        // meta info as well.
        helper.getGetCmsContentDao().delete(Collections.singletonList(stored));

        assertEquals(0, helper.getGetCmsContentDao().countOf());
        assertEquals(0, helper.getGetCmsContentParagraphDao().countOf());
        assertEquals(0, helper.getGetCmsImageDao().countOf());
        assertEquals(0, helper.getGetCmsMetaInfoDao().countOf());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void cmsContentRefusesDeleteByQuery() throws Exception {
        // A prepared delete query bypasses the per-row delete, and the DAO is expected to throw
        // UnsupportedOperationException for it.
        helper.getGetCmsContentDao().delete(helper.getGetCmsContentDao().deleteBuilder().prepare());
    }
}
