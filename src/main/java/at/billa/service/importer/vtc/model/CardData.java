/*
 * Keeps one club card record with its validity window, the card image bytes, a file name and the
 * card as received.
 */
package at.billa.service.importer.vtc.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A club card image and its validity (milliseconds); code keeps the card as received (Base64).
 */
@DatabaseTable(tableName = "carddata")
public class CardData {

    /**
     * Generated on insert, so each saved card gets a new row.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Both bounds are 0 until set; ORMLite names the columns after the fields, so renaming one
     * changes the stored column.
     */
    @DatabaseField
    private long validFrom;

    @DatabaseField
    private long validUntil;

    @DatabaseField(canBeNull = true)
    private String fileName;

    /**
     * The raw bytes are stored whole in a byte-array column and may be null.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.BYTE_ARRAY)
    private byte[] binaryCard;

    @DatabaseField(canBeNull = true)
    private String code;

    public long getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(long validFrom) {
        this.validFrom = validFrom;
    }

    public long getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(long validUntil) {
        this.validUntil = validUntil;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getBinaryCard() {
        return binaryCard;
    }

    public void setBinaryCard(byte[] binaryCard) {
        this.binaryCard = binaryCard;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
