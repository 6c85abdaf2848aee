/*
 * Records and formats the times of the last successful updates of several data sets, stored as
 * millisecond longs in the default shared preferences. Each update method stamps its key with the
 * current time through one shared editor. Each Readable method reads its key back and formats it.
 * One instance is shared through getInstance.
 */
package at.billa.service.importer.vtc;

import android.content.Context;
import android.content.SharedPreferences;

import at.billa.service.webservices.general.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateTimes {

    /**
     * volatile, so that the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile UpdateTimes INSTANCE;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * The pattern yields day.month.year, a comma, then hours:minutes, and ends with a trailing
     * space.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy',' HH:mm ");

    /**
     * One Date is reused for every format call, and getUpdateTimeReadable sets its time just
     * before formatting.
     */
    private static Date DATE = new java.util.Date();

    private UpdateTimes(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();

    }

    /**
     * The context of the first call builds the instance; later calls return that instance and
     * ignore their own context.
     */
    public static UpdateTimes getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (UpdateTimes.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UpdateTimes(context);
                }
            }
        }
        return INSTANCE;
    }


    public String getLastupdateSavingsReadable() {
        return this.getUpdateTimeReadable("LASTUPDATE_SAVINGS");
    }

    public String getLastupdateCarddataReadable() {
        return this.getUpdateTimeReadable("LASTUPDATE_CARDDATA");
    }

    public String getLastupdateRoundercommonReadable() {
        return this.getUpdateTimeReadable("LASTUPDATE_ROUNDERCOMMON");
    }

    public String getLastupdateVoucherReadable() {
        return this.getUpdateTimeReadable("LASTUPDATE_VOUCHER");
    }

    public void updateLastupdateSavings() {
        this.setUpdateTime("LASTUPDATE_SAVINGS");
    }

    public void updateLastupdateRoundercommon() {
        this.setUpdateTime("LASTUPDATE_ROUNDERCOMMON");
    }

    public void updateLastupdateCarddata() {
        this.setUpdateTime("LASTUPDATE_CARDDATA");
    }

    public void updateLastupdateDrive() {
        this.setUpdateTime("LASTUPDATE_DRIVE");
    }

    public void updateLastupdateVoucher() {
        this.setUpdateTime("LASTUPDATE_VOUCHER");
    }

    private void setUpdateTime(String key) {
        // apply makes the new value visible in preferences right away but writes it to disk
        // asynchronously.
        editor.putLong(key, System.currentTimeMillis()).apply();
    }

    private String getUpdateTimeReadable(String key) {
        DATE.setTime(getUpdateTime(key));
        return DATE_FORMAT.format(DATE);
    }

    private long getUpdateTime(String key) {
        // A key that was never written yields 0, which formats as the epoch start in the device
        // time zone rather than failing.
        return preferences.getLong(key, 0);
    }

    public void updateLastLogin() {
        this.setUpdateTime("LASTUPDATE_LOGIN");
    }

    public String getLastLoginUpdateReadable() {
        return this.getUpdateTimeReadable("LASTUPDATE_LOGIN");
    }
}
