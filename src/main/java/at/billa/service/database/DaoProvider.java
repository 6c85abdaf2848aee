/*
 * Hands out ORMLite DAOs for the CMS content, card, voucher, savings, user, store, shopping list
 * and settings entities. Each DAO is built lazily on first request and cached in a field for every
 * later call. Most come straight from the helper's getDao, while three are private BaseDaoImpl
 * subclasses built on the helper's connection source. Those subclasses take their related DAOs
 * from this same provider when constructed, so asking for the content DAO also creates and caches
 * the paragraph, image and meta info DAOs. Deleting content cascades to its paragraphs and then to
 * their images and meta infos, and creating a shopping list entry first stores its list and item.
 */
package at.billa.service.database;

import at.billa.service.cms.getcmscontent.model.GetCmsContent;
import at.billa.service.cms.getcmscontent.model.GetCmsContentImage;
import at.billa.service.cms.getcmscontent.model.GetCmsContentMetaInfos;
import at.billa.service.cms.getcmscontent.model.GetCmsContentParagraph;
import at.billa.service.domain.shoppinglist.model.ShopItem;
import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;
import at.billa.service.importer.communicationSettings.model.CommunicationSettings;
import at.billa.service.importer.login.model.User;
import at.billa.service.importer.newsletter.Topic;
import at.billa.service.importer.store.model.Store;
import at.billa.service.importer.vtc.model.CardData;
import at.billa.service.importer.vtc.model.Country;
import at.billa.service.importer.vtc.model.Drive;
import at.billa.service.importer.vtc.model.RounderCommonData;
import at.billa.service.importer.vtc.model.Savings;
import at.billa.service.importer.vtc.model.Voucher;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.Callable;

class DaoProvider {

    /**
     * Every DAO field starts null and is filled by its getter on the first call; after that the
     * same instance is returned for as long as this provider lives.
     */
    private Dao<GetCmsContent, Integer> contentDao = null;

    private Dao<GetCmsContentParagraph, Integer> paragraphDao = null;

    private Dao<GetCmsContentImage, Integer> imageDao = null;

    private Dao<GetCmsContentMetaInfos, Integer> metaInfoDao = null;

    private Dao<CardData, Integer> cardDatasDao = null;

    private Dao<Drive, Integer> drivesDao = null;

    private Dao<RounderCommonData, Integer> rounderCommonDatasDao = null;

    private Dao<Voucher, Integer> vouchersDao = null;

    private Dao<Savings, Integer> savingsDao = null;

    private Dao<User, Integer> userDao = null;
    private Dao<Topic, Integer> topicsDao = null;

    private Dao<Store, Integer> storeDao = null;

    private Dao<ShoppingList, Integer> shoppingListsDao = null;
    private Dao<ShopItem, Integer> shoppingItemDao = null;

    private Dao<ShoppingListShopItem, Integer> shoppingListsItemDao = null;

    private Dao<CommunicationSettings, Integer> communicationSettingsIntegerDao = null;

    private Dao<Country, Integer> countryIntegerDao = null;

    /**
     * Supplies both the connection source and the plain DAOs; the constructor builds nothing, so
     * all creation happens later through this reference.
     */
    private OrmLiteSqliteOpenHelper helper;

    public DaoProvider(OrmLiteSqliteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Pattern shared by every getter: a null field means not yet built, so the helper is asked
     * once. If getDao throws, the SQLException propagates and the field stays null, so the next
     * call tries again.
     */
    public Dao<Topic, Integer> getTopicDao() throws SQLException {
        if (topicsDao == null) {
            topicsDao = helper.getDao(Topic.class);
        }

        return topicsDao;
    }

    public Dao<User, Integer> getUserDao() throws SQLException {
        if (userDao == null) {
            userDao = helper.getDao(User.class);
        }

        return userDao;
    }

    public Dao<CardData, Integer> getCardDatasDao() throws SQLException {
        if (cardDatasDao == null) {
            cardDatasDao = helper.getDao(CardData.class);
        }

        return cardDatasDao;
    }

    public Dao<Drive, Integer> getDrivesDao() throws SQLException {
        if (drivesDao == null) {
            drivesDao = helper.getDao(Drive.class);
        }

        return drivesDao;
    }

    public Dao<RounderCommonData, Integer> getRounderCommonDatasDao() throws SQLException {
        if (rounderCommonDatasDao == null) {
            rounderCommonDatasDao = helper.getDao(RounderCommonData.class);
        }

        return rounderCommonDatasDao;
    }

    public Dao<Voucher, Integer> getVouchersDao() throws SQLException {
        if (vouchersDao == null) {
            vouchersDao = helper.getDao(Voucher.class);
        }

        return vouchersDao;
    }

    public Dao<Savings, Integer> getSavingsDao() throws SQLException {
        if (savingsDao == null) {
            savingsDao = helper.getDao(Savings.class);
        }

        return savingsDao;
    }

    public Dao<Store, Integer> getStoresDao() throws SQLException {
        if (storeDao == null) {
            storeDao = helper.getDao(Store.class);
        }

        return storeDao;
    }

    public Dao<ShoppingList, Integer> getShoppingListDao() throws SQLException {
        if (shoppingListsDao == null) {
            shoppingListsDao = helper.getDao(ShoppingList.class);
        }

        return shoppingListsDao;
    }

    public Dao<ShopItem, Integer> getShoppingItemDao() throws SQLException {
        if (shoppingItemDao == null) {
            shoppingItemDao = helper.getDao(ShopItem.class);
        }

        return shoppingItemDao;
    }

    /**
     * Unlike the plain getters, this builds the custom entry DAO, whose constructor in turn fills
     * the shopping item and shopping list fields through this provider.
     */
    public Dao<ShoppingListShopItem, Integer> getShoppingListItemDao() throws SQLException {
        if (shoppingListsItemDao == null) {
            shoppingListsItemDao = new ShoppingListShopItemDao(helper.getConnectionSource(), this);
        }

        return shoppingListsItemDao;
    }

    public Dao<CommunicationSettings, Integer> getCommunicationSettingsDao() throws SQLException {
        if (communicationSettingsIntegerDao == null) {
            communicationSettingsIntegerDao = helper.getDao(CommunicationSettings.class);
        }

        return communicationSettingsIntegerDao;
    }

    /**
     * Building the content DAO calls the paragraph getter, which calls the image and meta info
     * getters, so one call can fill four fields.
     */
    public Dao<GetCmsContent, Integer> getGetCmsContentDao() throws SQLException {
        if (contentDao == null) {
            contentDao = new GetCmsContentDao(helper.getConnectionSource(), this);
        }

        return contentDao;
    }

    /**
     * Reached both directly and from the content DAO's constructor; both paths share the one
     * cached paragraph DAO.
     */
    public Dao<GetCmsContentParagraph, Integer> getGetCmsContentParagraphDao() throws SQLException {
        if (paragraphDao == null) {
            paragraphDao = new GetCmsParagraphDao(helper.getConnectionSource(), this);
        }

        return paragraphDao;
    }

    public Dao<GetCmsContentImage, Integer> getGetCmsImageDao() throws SQLException {
        if (imageDao == null)
            imageDao = helper.getDao(GetCmsContentImage.class);

        return imageDao;
    }

    public Dao<GetCmsContentMetaInfos, Integer> getGetCmsMetaInfoDao() throws SQLException {
        if (metaInfoDao == null) {
            metaInfoDao = helper.getDao(GetCmsContentMetaInfos.class);
        }

        return metaInfoDao;
    }

    public Dao<Country, Integer> getCountryDao() throws SQLException {
        if (countryIntegerDao == null) {
            countryIntegerDao = helper.getDao(Country.class);
        }

        return countryIntegerDao;
    }

    // Deleting a paragraph also deletes its images and meta infos.
    private static final class GetCmsParagraphDao extends BaseDaoImpl<GetCmsContentParagraph, Integer> {
        private Dao<GetCmsContentImage, Integer> getCmsImageDao;
        private Dao<GetCmsContentMetaInfos, Integer> getCmsMetaInfoDao;

        protected GetCmsParagraphDao(ConnectionSource connectionSource, DaoProvider provider) throws SQLException {
            super(connectionSource, GetCmsContentParagraph.class);
            // The child DAOs come from the provider rather than being created here, so they are
            // the same cached instances other callers get.
            getCmsImageDao = provider.getGetCmsImageDao();
            getCmsMetaInfoDao = provider.getGetCmsMetaInfoDao();
        }

        /**
         * A delete by prepared query throws UnsupportedOperationException, so paragraph rows
         * cannot be removed without visiting their images and meta infos.
         */
        @Override
        public int delete(PreparedDelete<GetCmsContentParagraph> preparedDelete) throws SQLException {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(GetCmsContentParagraph data) throws SQLException {
            // Children are removed before the paragraph row. Their delete counts are discarded, so
            // the result counts only the paragraph row.
            getCmsImageDao.delete(data.getImages());
            getCmsMetaInfoDao.delete(data.getMetaInfos());
            return super.delete(data);
        }

        @Override
        public int delete(final Collection<GetCmsContentParagraph> data) throws SQLException {
            // Runs the per-item deletes as one ORMLite batch task. Only top-level rows are
            // counted: two paragraphs carrying three images each yield 2.
            return callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    int count = 0;

                    for (GetCmsContentParagraph paragraph : data) {
                        // This calls the overridden single-object delete, so the cascade applies
                        // to each element.
                        count += delete(paragraph);
                    }

                    return count;
                }
            });
        }
    }

    // Deleting a content also deletes its paragraphs.
    private static final class GetCmsContentDao extends BaseDaoImpl<GetCmsContent, Integer> {
        private Dao<GetCmsContentParagraph, Integer> childDao;

        protected GetCmsContentDao(ConnectionSource connectionSource, DaoProvider provider) throws SQLException {
            super(connectionSource, GetCmsContent.class);
            // The paragraph DAO taken here is the cascading one, so deleting content reaches down
            // two levels.
            childDao = provider.getGetCmsContentParagraphDao();
        }

        @Override
        public int delete(PreparedDelete<GetCmsContent> preparedDelete) throws SQLException {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(GetCmsContent data) throws SQLException {
            // The whole paragraph collection goes to the paragraph DAO's batch delete, which
            // removes images and meta infos before this content row is deleted.
            childDao.delete(data.getParagraphs());
            return super.delete(data);
        }

        @Override
        public int delete(final Collection<GetCmsContent> data) throws SQLException {
            // Same batching and counting as the paragraph DAO: only content rows add to the
            // result.
            return callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    int count = 0;

                    for (GetCmsContent content : data) {
                        count += delete(content);
                    }

                    return count;
                }
            });
        }
    }

    // Creating a list entry first makes sure its list and item exist.
    private static final class ShoppingListShopItemDao extends BaseDaoImpl<ShoppingListShopItem, Integer> {
        private final Dao<ShopItem, Integer> shoppingItemDao;
        private final Dao<ShoppingList, Integer> shoppingListDao;

        protected ShoppingListShopItemDao(ConnectionSource connectionSource, DaoProvider provider) throws SQLException {
            super(connectionSource, ShoppingListShopItem.class);

            // Both DAOs are taken from the provider's cache, which also fills those fields there
            // if they were still empty.
            shoppingItemDao = provider.getShoppingItemDao();
            shoppingListDao = provider.getShoppingListDao();
        }

        @Override
        public int create(ShoppingListShopItem data) throws SQLException {
            // createIfNotExists returns the stored row when one with the same id already exists,
            // and otherwise inserts the given object and returns it. Entries that share one list
            // therefore insert that list only once.
            ShoppingList list = shoppingListDao.createIfNotExists(data.getShoppingList());
            ShopItem shopItem = shoppingItemDao.createIfNotExists(data.getShopItem());

            // The returned instances replace the originals so that the entry row refers to the
            // stored list and item.
            data.setShoppingList(list);
            data.setShopItem(shopItem);

            // The result counts only the entry row, not any list or item inserted above.
            return super.create(data);
        }
    }
}
