/*
 * Stores a country's code and display name as one row.
 */
package at.billa.service.importer.vtc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A country the customer can choose for an address.
 */
@DatabaseTable(tableName = "country")
public class Country {

    /**
     * New Country objects have id 0, so each one saved gets a new row even when its code already
     * exists.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = true)
    private String countryCode;

    @DatabaseField(canBeNull = true)
    private String countryName;

    public Country() {
    }

    /**
     * mapToDBModel calls this once for each API country.
     */
    public Country(String countryCode, String countryName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }
}
