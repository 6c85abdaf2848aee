package at.billa.service.importer.vtc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The customer's own rounded-up amount in cents.
 */
@DatabaseTable(tableName = "rounderinfo")
public class RounderInfo {

    @DatabaseField(generatedId = true)
    private int id;
}
