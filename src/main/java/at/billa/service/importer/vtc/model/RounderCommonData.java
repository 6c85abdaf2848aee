package at.billa.service.importer.vtc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The shared round-up campaign: the sum collected (decimal text) and how many customers take part.
 */
@DatabaseTable(tableName = "roundercommondata")
public class RounderCommonData {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = true)
    private String sum;

    @DatabaseField
    private long userCount;

    public String getSum() {
        return sum;
    }

    public long getUserCount() {
        return userCount;
    }
}
