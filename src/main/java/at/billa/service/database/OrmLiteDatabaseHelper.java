/*
 * Opens the app's SQLite database through OrmLite at schema version 9, seeds it on first run from
 * the ormlite.db entry of the ormlite.zip asset, and hands out DAOs for the CMS, shopping list,
 * VTC, store, user, topic, communication settings and country entities. The constructor copies the
 * bundled file before any connection is opened, so the open helper later finds an existing
 * database and compares its stored version with 9. A new database runs onCreate, which creates
 * every table. An older one runs onUpgrade, which drops most tables and recreates them empty.
 * Every DAO getter forwards to one DaoProvider built around this helper.
 */
package at.billa.service.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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
import at.billa.service.importer.vtc.UpdateTimes;
import at.billa.service.importer.vtc.model.RounderCommonData;
import at.billa.service.importer.vtc.model.RounderInfo;
import at.billa.service.importer.vtc.model.Savings;
import at.billa.service.importer.vtc.model.Voucher;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.droidparts.util.IOUtils;
import org.droidparts.util.L;

public class OrmLiteDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Built once in the constructor, after any extraction, and given this helper; it is the only
     * source of the DAOs returned below.
     */
    private DaoProvider daoProvider;

    public OrmLiteDatabaseHelper(Context context) {
        super(context, "ormlite.db", null, 9);
        // The check runs on every construction, so extraction happens only while no ormlite.db
        // file exists; an existing database, even an outdated one, is never overwritten from the
        // asset.
        boolean isExisting = context.getDatabasePath("ormlite.db").exists();
        if (!isExisting) {
            extractDB(context);
        }
        daoProvider = new DaoProvider(this);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // SQLite starts each new connection with foreign key enforcement off, and onConfigure runs
        // on every open before onCreate or onUpgrade, so constraints declared by the entity tables
        // hold for all work done through this helper.
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A failure is only logged and the database still opens with its version set, so any table
        // after the failing one stays missing until the next version change.
        try {
            createAllTables(connectionSource);
        } catch (SQLException e) {
            L.e("unable to create table", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // A table that is not dropped here keeps its old schema and rows, because createAllTables
        // only creates tables that are missing; every dropped table comes back empty.
        deleteTables(sqLiteDatabase);
        try {
            createAllTables(connectionSource);
        } catch (SQLException e) {
            L.e("unable to create table", e);
        }
    }

    /**
     * Creates the tables in a fixed order: CMS, shopping list, VTC, then the single tables. Each
     * call skips a table that already exists, and the first SQLException stops the rest, so the
     * tables after it are not created.
     */
    private void createAllTables(ConnectionSource connectionSource) throws SQLException {
        createCmsTables(connectionSource);
        createShoppingListTables(connectionSource);
        createVtcTables(connectionSource);

        TableUtils.createTableIfNotExists(connectionSource, Store.class);
        TableUtils.createTableIfNotExists(connectionSource, User.class);
        TableUtils.createTableIfNotExists(connectionSource, Topic.class);
        TableUtils.createTableIfNotExists(connectionSource, CommunicationSettings.class);
        TableUtils.createTableIfNotExists(connectionSource, Country.class);
    }

    private void deleteTables(SQLiteDatabase db) {
        // All names are read into a list and the cursor is closed before any DROP runs, so the
        // schema is not changed while the cursor still reads it.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        List<String> tables = new ArrayList<>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        for (String table : tables) {
            // sqlite_sequence belongs to SQLite's AUTOINCREMENT bookkeeping and android_metadata
            // holds the locale Android stores, so both stay; any table whose name starts with
            // "shop" also stays with its rows. A table named shopping_list would survive, while
            // one named store would be dropped.
            if (!table.equals("sqlite_sequence") && !table.equals("android_metadata") && !table.startsWith("shop")) {
                String dropQuery = "DROP TABLE IF EXISTS " + table;
                db.execSQL(dropQuery);
            }
        }
    }

    private void createVtcTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTableIfNotExists(connectionSource, CardData.class);
        TableUtils.createTableIfNotExists(connectionSource, Drive.class);
        TableUtils.createTableIfNotExists(connectionSource, RounderCommonData.class);
        TableUtils.createTableIfNotExists(connectionSource, RounderInfo.class);
        TableUtils.createTableIfNotExists(connectionSource, Voucher.class);
        TableUtils.createTableIfNotExists(connectionSource, Savings.class);
    }

    private void createShoppingListTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTableIfNotExists(connectionSource, ShopItem.class);
        TableUtils.createTableIfNotExists(connectionSource, ShoppingList.class);
        TableUtils.createTableIfNotExists(connectionSource, ShoppingListShopItem.class);
    }

    private void createCmsTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTableIfNotExists(connectionSource, GetCmsContent.class);
        TableUtils.createTableIfNotExists(connectionSource, GetCmsContentParagraph.class);
        TableUtils.createTableIfNotExists(connectionSource, GetCmsContentImage.class);
        TableUtils.createTableIfNotExists(connectionSource, GetCmsContentMetaInfos.class);
    }

    /**
     * Each getter below only forwards to daoProvider, and any SQLException from it reaches the
     * caller.
     */
    public Dao<User, Integer> getUserDao() throws SQLException {
        return daoProvider.getUserDao();
    }

    public Dao<Topic, Integer> getTopicsDao() throws SQLException {
        return daoProvider.getTopicDao();
    }

    public Dao<CardData, Integer> getCardDatasDao() throws SQLException {
        return daoProvider.getCardDatasDao();
    }

    public Dao<Drive, Integer> getDrivesDao() throws SQLException {
        return daoProvider.getDrivesDao();
    }

    public Dao<RounderCommonData, Integer> getRounderCommonDatasDao() throws SQLException {
        return daoProvider.getRounderCommonDatasDao();
    }

    public Dao<Voucher, Integer> getVouchersDao() throws SQLException {
        return daoProvider.getVouchersDao();
    }

    public Dao<Savings, Integer> getSavingsDao() throws SQLException {
        return daoProvider.getSavingsDao();
    }

    public Dao<Store, Integer> getStoresDao() throws SQLException {
        return daoProvider.getStoresDao();
    }

    public Dao<GetCmsContent, Integer> getGetCmsContentDao() throws SQLException {
        return daoProvider.getGetCmsContentDao();
    }

    public Dao<GetCmsContentParagraph, Integer> getGetCmsContentParagraphDao() throws SQLException {
        return daoProvider.getGetCmsContentParagraphDao();
    }

    public Dao<GetCmsContentImage, Integer> getGetCmsImageDao() throws SQLException {
        return daoProvider.getGetCmsImageDao();
    }

    public Dao<GetCmsContentMetaInfos, Integer> getGetCmsMetaInfoDao() throws SQLException {
        return daoProvider.getGetCmsMetaInfoDao();
    }

    public Dao<ShoppingList, Integer> getShoppingListDao() throws SQLException {
        return daoProvider.getShoppingListDao();
    }

    public Dao<ShopItem, Integer> getShoppingItemDao() throws SQLException {
        return daoProvider.getShoppingItemDao();
    }

    public Dao<ShoppingListShopItem, Integer> getShoppingListItemDao() throws SQLException {
        return daoProvider.getShoppingListItemDao();
    }

    public Dao<CommunicationSettings, Integer> getCommunicationSettingsDao() throws SQLException {
        return daoProvider.getCommunicationSettingsDao();
    }

    public Dao<Country, Integer> getCountryDAO() throws SQLException {
        return daoProvider.getCountryDao();
    }

    /**
     * Copies the ormlite.db entry of the ormlite.zip asset to the path the open helper uses,
     * scanning every entry and skipping all the others. An IOException is logged and not rethrown,
     * so the constructor goes on; if no file was written, the helper later builds the database
     * itself through onCreate.
     */
    private void extractDB(Context context) {
        FileOutputStream fos = null;
        ZipInputStream zin = null;
        ByteArrayOutputStream out = null;
        try {
            zin = new ZipInputStream(context.getAssets().open("ormlite.zip"));
            ZipEntry ze;

            while ((ze = zin.getNextEntry()) != null) {
                String fileName = ze.getName();
                L.d("extracting file: " + fileName);
                if ("ormlite.db".equals(fileName)) {
                    // The whole entry is buffered in memory through 1024-byte reads; read returns
                    // -1 at the end of the current entry, not at the end of the zip.
                    out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    File dbFile = context.getDatabasePath("ormlite.db");
                    // The databases directory may not exist yet on a fresh install, and
                    // FileOutputStream fails without its parent directory, so the directory is
                    // created first.
                    File file = new File(dbFile.getParent());
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    fos = new FileOutputStream(dbFile);
                    out.writeTo(fos);
                    L.d("success writing file: " + fileName);
                    // The bundled database holds the round-up totals: they are updated now.
                    UpdateTimes.getInstance(context).updateLastupdateRoundercommon();
                }
            }
        } catch (IOException e) {
            L.e(e);
        } finally {
            // Runs after both success and failure, so the zip asset and the database file are
            // closed either way.
            IOUtils.silentlyClose(zin, out, fos);
        }
    }
}
