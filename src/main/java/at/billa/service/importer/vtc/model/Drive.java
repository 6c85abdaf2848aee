/*
 * Stores the discount-drive figures as strings, unparsed, so the amounts keep whatever formatting
 * they arrived with.
 */
package at.billa.service.importer.vtc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The customer's discount drive: revenue and discount of this and the previous month, and whether
 * the discount voucher is active.
 */
@DatabaseTable(tableName = "drive")
public class Drive {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * False until setVoucher is called.
     */
    @DatabaseField
    private boolean voucher;

    /**
     * Each amount may be null.
     */
    @DatabaseField(canBeNull = true)
    private String discount;

    @DatabaseField(canBeNull = true)
    private String revenue;

    /**
     * ORMLite takes each column name from its field name, e.g. discountPreMonth and
     * revenuePrevMonth as written, so renaming a field changes its column.
     */
    @DatabaseField(canBeNull = true)
    private String discountPreMonth;

    @DatabaseField(canBeNull = true)
    private String revenuePrevMonth;

    public void setVoucher(boolean voucher) {
        this.voucher = voucher;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }

    public void setDiscountPreMonth(String discountPreMonth) {
        this.discountPreMonth = discountPreMonth;
    }

    public void setRevenuePrevMonth(String revenuePrevMonth) {
        this.revenuePrevMonth = revenuePrevMonth;
    }
}
