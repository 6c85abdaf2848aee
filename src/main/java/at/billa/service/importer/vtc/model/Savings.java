/*
 * Maps one row of the ORMLite table "savings", with the amount kept as nullable text beside a
 * generated integer id.
 */
package at.billa.service.importer.vtc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The customer's club savings in cents, as text.
 */
@DatabaseTable(tableName = "savings")
public class Savings {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = true)
    private String savings;

    /**
     * ORMLite needs this no-argument constructor to create instances when it reads rows.
     */
    public Savings() {
    }

    public Savings(String savings) {
        this.savings = savings;
    }

    public String getSavings() {
        return savings;
    }
}
