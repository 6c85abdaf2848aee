/*
 * Stores consent items as rows keyed by the id that comes with each item.
 */
package at.billa.service.importer.communicationSettings.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A consent item from the CMS: its title, its info text and the ';'-separated consent keys it
 * sets.
 */
@DatabaseTable(tableName = "communicationsettings")
public class CommunicationSettings {

    /**
     * Not generated: the caller sets it, and a second item with the same id maps to the same row.
     */
    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField(canBeNull = true)
    private String name;

    @DatabaseField(canBeNull = true)
    private String text;

    /**
     * Split on ';' into keys; a trailing ';' leaves an empty key, which ConsentFilter matches as
     * blank so it can be dropped.
     */
    @DatabaseField(canBeNull = true)
    private String consentsString;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getConsentsString() {
        return consentsString;
    }

    public void setConsentsString(String consentsString) {
        this.consentsString = consentsString;
    }
}
