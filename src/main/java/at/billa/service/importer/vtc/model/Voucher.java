/*
 * Holds one voucher's campaign texts, company, image path, validity window and three local fields:
 * newVoucher, type and isPromotion. CREATOR and writeToParcel must handle the eleven fields in the
 * same order and with the same encodings, with booleans carried as the ints 1 or 0.
 */
package at.billa.service.importer.vtc.model;

import android.os.Parcel;
import android.os.Parcelable;

import at.billa.service.importer.utils.GsonWcfDateAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One class serves both as the Gson model for the service's JSON, whose field names come from
 * SerializedName, and as the ORMLite row of the "voucher" table. It travels in intents as a
 * Parcelable (the voucher detail screen's VOUCHER extra).
 */
@DatabaseTable(tableName = "voucher")
public class Voucher implements Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
     * position in both, or every later value is read from the wrong slot.
     */
    public static final Creator<Voucher> CREATOR = new Creator<Voucher>() {
        @Override
        public Voucher createFromParcel(Parcel in) {
            Voucher voucher = new Voucher();
            voucher.campaignId = in.readString();
            voucher.campaignText = in.readString();
            voucher.campaignTextValue = in.readString();
            voucher.company = in.readString();
            voucher.appFeatureText = in.readString();
            voucher.imagePath = in.readString();
            voucher.validFrom = in.readLong();
            voucher.validUntil = in.readLong();
            // Booleans travel as ints, and any nonzero value reads back as true.
            voucher.newVoucher = in.readInt() != 0;
            // Assigns type directly, so a parceled value does not pass through the check in
            // setType.
            voucher.type = in.readInt();
            voucher.isPromotion = in.readInt() != 0;
            return voucher;
        }

        @Override
        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }
    };

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(campaignId);
        out.writeString(campaignText);
        out.writeString(campaignTextValue);
        out.writeString(company);
        out.writeString(appFeatureText);
        out.writeString(imagePath);
        out.writeLong(validFrom);
        out.writeLong(validUntil);
        out.writeInt(newVoucher ? 1 : 0);
        out.writeInt(type);
        out.writeInt(isPromotion ? 1 : 0);
    }

    @SerializedName("AktionID")
    @DatabaseField(id = true, unique = true)
    private String campaignId;

    @SerializedName("AktionText")
    @DatabaseField(canBeNull = true)
    private String campaignText;

    @SerializedName("AktionTextWert")
    @DatabaseField(canBeNull = true)
    private String campaignTextValue;

    @SerializedName("Firma")
    @DatabaseField(canBeNull = true)
    private String company;

    @SerializedName("AppFeatureText")
    @DatabaseField(canBeNull = true)
    private String appFeatureText;

    @SerializedName("Bildpfad")
    @DatabaseField(canBeNull = true)
    private String imagePath;

    @SerializedName("GueltigVon")
    @JsonAdapter(GsonWcfDateAdapter.class)
    @DatabaseField(canBeNull = true)
    private long validFrom;

    @SerializedName("GueltigBis")
    @JsonAdapter(GsonWcfDateAdapter.class)
    @DatabaseField(canBeNull = true)
    private long validUntil;

    /**
     * newVoucher, type and isPromotion carry no SerializedName, so Gson matches them only by their
     * Java names. newVoucher feeds getNewVoucherCount, and markAllVoucherRead clears it for every
     * row.
     */
    @DatabaseField(canBeNull = true)
    private boolean newVoucher;

    /**
     * Defaults to 1. VtcDataEntityManager treats 0 and 1 as single groups and 2 as a query for
     * both.
     */
    @DatabaseField(canBeNull = true)
    private int type = 1;

    @DatabaseField(canBeNull = true)
    private boolean isPromotion;

    public boolean isNewVoucher() {
        return newVoucher;
    }

    public void setNewVoucher(boolean newVoucher) {
        this.newVoucher = newVoucher;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getCampaignText() {
        return campaignText;
    }

    public void setCampaignText(String campaignText) {
        this.campaignText = campaignText;
    }

    public String getAppFeatureText() {
        return appFeatureText;
    }

    public void setAppFeatureText(String appFeatureText) {
        this.appFeatureText = appFeatureText;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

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

    @Override
    public String toString() {
        return "Voucher{" +
                "campaignId='" + campaignId + '\'' +
                ", campaignText='" + campaignText + '\'' +
                ", campaignTextValue='" + campaignTextValue + '\'' +
                ", company='" + company + '\'' +
                ", appFeatureText='" + appFeatureText + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", validFrom=" + validFrom +
                ", validUntil=" + validUntil +
                ", newVoucher=" + newVoucher +
                ", type=" + type +
                '}';
    }

    public void setType(int type) {
        // The value 3 is refused with UnsupportedOperationException, so this setter never assigns
        // it.
        if (type == 3) {
            throw new UnsupportedOperationException("ALL voucher type is only for search");
        }
        this.type = type;
    }

    public String getCampaignTextValue() {
        return campaignTextValue;
    }

    public boolean isPromotion() {
        return isPromotion;
    }

    public void setPromotion(boolean isPromotion) {
        this.isPromotion = isPromotion;
    }
}
