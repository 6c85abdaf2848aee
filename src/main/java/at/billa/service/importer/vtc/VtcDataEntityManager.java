/*
 * Reads and replaces the locally stored savings, drive, card data, voucher and country rows
 * through the DAOs of the injected ORMLite helper. The update methods delete first and then
 * insert. Each one replaces the whole table, or for vouchers the rows of one type group, with the
 * given data. Errors are logged or swallowed and turned into fallback results (false, an empty
 * list, null, 0 or a new Savings) instead of being thrown.
 */
package at.billa.service.importer.vtc;

import android.content.Context;

import at.billa.service.database.OrmLiteDatabaseHelper;
import at.billa.service.importer.vtc.model.CardData;
import at.billa.service.importer.vtc.model.Country;
import at.billa.service.importer.vtc.model.Drive;
import at.billa.service.importer.vtc.model.Savings;
import at.billa.service.importer.vtc.model.Voucher;
import at.billa.service.utils.VoucherValidatorKt;
import at.billa.service.webservices.ultis.CollectionUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.util.L;

public class VtcDataEntityManager {

    @InjectDependency
    private OrmLiteDatabaseHelper helper;

    public VtcDataEntityManager(Context context) {
        Injector.inject(context, this);
    }

    public Savings getSavingsData() {
        try {
            // queryForFirst returns null on an empty table; only an exception yields a new
            // Savings.
            return helper.getSavingsDao().queryBuilder().queryForFirst();
        } catch (Exception e) {
            L.e(e);
            return new Savings();
        }
    }

    public List<Voucher> getVouchers(int type) {
        List<Voucher> list = new ArrayList<>();

        try {
            Where<Voucher, Integer> where = helper.getVouchersDao().queryBuilder().where();
            // Types 0 and 1 each match exactly. Type 2 selects both through type < 2. Any other
            // value leaves the list empty.
            if (type == 0 || type == 1) {
                list = where.eq("type", type).query();
            } else if (type == 2) {
                list = where.lt("type", type).query();
            }
        } catch (SQLException e) {
            L.e(e);
        }

        // Runs on every path, including the empty list left by an error or an unknown type.
        VoucherValidatorKt.removeInvalidVouchers((ArrayList<Voucher>) list);
        return list;
    }

    public boolean updateSavings(Savings data) {
        try {
            // Clearing first leaves at most one savings row, which queryForFirst then returns. An
            // SQLException from either step yields false.
            helper.getSavingsDao().deleteBuilder().delete();
            helper.getSavingsDao().create(data);
            return true;
        } catch (SQLException e) {
            L.e(e);
            return false;
        }
    }

    public boolean updateDrive(Drive drive) {
        try {
            // Uses the same replace pattern as updateSavings, so the table is left holding only
            // this drive.
            helper.getDrivesDao().deleteBuilder().delete();
            helper.getDrivesDao().create(drive);
            return true;
        } catch (SQLException e) {
            L.e(e);
            return false;
        }
    }

    public List<CardData> getCardData() {
        try {
            return helper.getCardDatasDao().queryForAll();
        } catch (SQLException e) {
            L.e(e);
            return new ArrayList<>();
        }
    }

    public boolean updateCardData(final List<CardData> data) {
        try {
            final Dao<CardData, Integer> dao = helper.getCardDatasDao();
            // The delete runs outside the batch. The inserts then run together in callBatchTasks,
            // and the first failing insert stops the loop and ends in false.
            dao.deleteBuilder().delete();

            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (CardData cardData : data) {
                        dao.create(cardData);
                    }

                    return true;
                }
            };

            return dao.callBatchTasks(callable);
        } catch (Exception e) {
            L.e(e);
            return false;
        }
    }

    public boolean updateVoucher(final List<Voucher> vouchers, int type) {
        try {
            final Dao<Voucher, Integer> dao = helper.getVouchersDao();

            DeleteBuilder<Voucher, Integer> builder = dao.deleteBuilder();
            // The delete follows the same type rules as getVouchers. For any other type no where
            // clause is added, so every voucher row is deleted.
            if (type == 0 || type == 1) {
                builder.where().eq("type", type);
            } else if (type == 2) {
                builder.where().lt("type", type);
            }
            builder.delete();

            // Checked after the delete, so an empty list still clears that type group and then
            // returns false.
            if (CollectionUtils.isEmpty(vouchers)) {
                return false;
            }

            Callable<Boolean> callable = () -> {
                for (Voucher v : vouchers) {
                    // A failing insert is logged and skipped, so the batch still returns true once
                    // the loop ends.
                    try {
                        dao.create(v);
                    } catch (SQLException e) {
                        L.e(e);
                    }
                }
                return true;
            };

            return dao.callBatchTasks(callable);
        } catch (Exception e) {
            L.e(e);
            return false;
        }
    }

    public CardData getValidCardData() {
        long now = System.currentTimeMillis();
        try {
            // Picks the first row whose window covers now, meaning validFrom <= now < validUntil.
            // With now = 1000, a row valid from 1000 until 1001 matches, but one valid until 1000
            // does not. No match or an error gives null.
            return helper.getCardDatasDao().queryBuilder().where()
                    .le("validFrom", now).and()
                    .gt("validUntil", now)
                    .queryForFirst();
        } catch (Exception e) {
            return null;
        }
    }


    public long getNewVoucherCount() {
        try {
            // Counts the rows still flagged as new; an error gives 0.
            return helper.getVouchersDao().queryBuilder()
                    .where()
                    .eq("newVoucher", true)
                    .countOf();
        } catch (Exception e) {
            return 0;
        }
    }

    public void markAllVoucherRead() {

        try {
            // With no where clause, every voucher row is set to newVoucher false.
            UpdateBuilder<Voucher, Integer> updateBuilder = helper.getVouchersDao().updateBuilder();
            updateBuilder.updateColumnValue("newVoucher", false);
            updateBuilder.update();
        } catch (Exception e) {
            L.e("unable to update vocher", e);
        }

    }

    public boolean updateCountries(List<Country> values) {
        try {
            // Inserts run one by one outside a batch. An SQLException partway through keeps the
            // rows inserted so far and returns false.
            helper.getCountryDAO().deleteBuilder().delete();
            for (Country c : values) {
                helper.getCountryDAO().create(c);
            }
            return true;
        } catch (SQLException e) {
            L.e(e);
            return false;
        }
    }
}
