/*
 * Gives one shared access point to the stored stores table: finding the store nearest a location,
 * replacing all stores in one batch, filtering by parking or charging stations, and reading the
 * coordinate bounds. The single instance gets its OrmLiteDatabaseHelper injected on construction,
 * and every query goes through that helper's stores DAO. getStores and getBounds log and fall back
 * to an empty result on failure, createStores logs and rethrows, and getNearestStore passes its
 * SQLException on.
 */
package at.billa.service.importer.store;

import android.content.Context;
import android.location.Location;

import at.billa.service.database.OrmLiteDatabaseHelper;
import at.billa.service.importer.store.model.Store;
import at.billa.service.webservices.ultis.CollectionUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.util.L;

public class StoreHelper {

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile StoreHelper INSTANCE;

    @InjectDependency
    private OrmLiteDatabaseHelper helper;

    private StoreHelper(final Context context) {
        Injector.inject(context, this);
    }

    /**
     * Only the first call's context is used for injection; once the instance exists, later
     * contexts are ignored.
     */
    public static StoreHelper getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (StoreHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new StoreHelper(context);
                }
            }
        }
        return INSTANCE;
    }

    public Store getNearestStore(final Location location) throws SQLException {
        Dao<Store, Integer> storesDao = helper.getStoresDao();
        // Approximates distance by the sum of absolute coordinate differences
        String query = "SELECT * FROM stores ORDER BY ABS(latitude - ?) + ABS(longitude - ?) ASC LIMIT 1";
        // For a location at 48.2, 16.4, a store at 48.1, 16.5 scores 0.1 + 0.1 = 0.2 in degrees.
        // The lowest score wins, and ties fall to whatever order the database returns.
        GenericRawResults<Store> rawResult =
                storesDao
                        .queryRaw(query, storesDao.getRawRowMapper(), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        List<Store> stores = rawResult.getResults();
        // Returns null when the table holds no stores.
        return !CollectionUtils.isEmpty(stores) ? stores.get(0) : null;
    }

    /**
     * Replaces the whole table with the given stores. On a failure the old stores stay and the
     * error is thrown on.
     */
    public void createStores(final Store[] stores) {
        final Dao<Store, Integer> storesDao;
        try {
            storesDao = helper.getStoresDao();
            // Built outside the batch but run inside it. With an empty array the table ends up
            // empty.
            DeleteBuilder<Store, Integer> delete = storesDao.deleteBuilder();
            storesDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The delete runs inside the batch's transaction, so a failure during the
                    // inserts rolls it back and the old rows stay.
                    delete.delete();
                    for (Store store : stores) {
                        // A repeated subsidiary id makes create throw. Like any other error here,
                        // it is logged and thrown on to the caller.
                        storesDao.create(store);
                    }
                    return null;
                }
            });
        } catch (Throwable e) {
            L.e(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * With both flags false no where clause is set and every store is returned; any error is
     * logged and yields an empty list.
     */
    public List<Store> getStores(final boolean parkingOnly, final boolean powerStationOnly) {
        try {
            QueryBuilder<Store, Integer> queryBuilder = helper.getStoresDao().queryBuilder();
            Where<Store, Integer> where = null;
            // Keeps only stores with at least one parking spot.
            if (parkingOnly) {
                where = queryBuilder.where();
                where.ge("parkingSpots", 1);
            }
            // A store qualifies with at least one free or one paid charging point; the bound is
            // passed as the string "1".
            if (powerStationOnly) {
                if (where != null) {
                    // Combines the parking clause with the power station clauses on the same Where
                    where.and(where, where.or(where.ge("powerStationFree", "1"), where
                            .ge("powerStationPaid", "1")));
                } else {
                    where = queryBuilder.where();
                    where.or(where.ge("powerStationFree", "1"), where
                            .ge("powerStationPaid", "1"));
                }
            }
            return queryBuilder.query();
        } catch (Throwable e) {
            L.e(e);
            return new ArrayList<Store>();
        }
    }

    /**
     * Runs two aggregate queries, one per axis, and returns the extremes of all stored
     * coordinates.
     */
    public StoreBounds getBounds() {
        try {
            Dao<Store, Integer> storesDao = helper.getStoresDao();
            QueryBuilder<Store, Integer> qb = storesDao.queryBuilder();
            qb.selectRaw("MIN(longitude)", "MAX(longitude)").orderBy("longitude", false);
            GenericRawResults<String[]> longResults = storesDao.queryRaw(qb.prepareStatementString());
            // Clears the select columns and the ordering, so the latitude query does not carry
            // over the longitude one.
            qb.reset();
            qb.selectRaw("MIN(latitude)", "MAX(latitude)").orderBy("latitude", false);
            GenericRawResults<String[]> latResults = storesDao.queryRaw(qb.prepareStatementString());

            // Each row is {MIN, MAX}, so index 1 feeds the max argument: latitudes from 47.0 to
            // 48.5 give maxLat 48.5 and minLat 47.0.
            String[] latResult = latResults.getFirstResult();
            String[] longResult = longResults.getFirstResult();
            return new StoreBounds(Double.parseDouble(latResult[1]), Double.parseDouble(latResult[0]), Double.parseDouble(longResult[1]),
                    Double.parseDouble(longResult[0]));
        } catch (Throwable e) {
            L.w(e);
            return new StoreBounds();
        }
    }

    /**
     * A plain holder for the coordinate extremes; the fields are public and mutable, and all four
     * default to 0.0.
     */
    public static final class StoreBounds {
        public double maxLat = 0.0;
        public double minLat = 0.0;
        public double maxLong = 0.0;
        public double minLong = 0.0;

        public StoreBounds() {
        }

        public StoreBounds(final double maxLat, final double minLat, final double maxLong, final double minLong) {
            this.maxLat = maxLat;
            this.minLat = minLat;
            this.maxLong = maxLong;
            this.minLong = minLong;
        }
    }
}
