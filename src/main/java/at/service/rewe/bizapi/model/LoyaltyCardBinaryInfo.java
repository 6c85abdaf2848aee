package at.service.rewe.bizapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * LoyaltyCardBinaryInfo: the image of a club card (Base64) and its validity.
 */
public class LoyaltyCardBinaryInfo implements Serializable {

    @SerializedName("validFrom")
    public Date validFrom = null;

    @SerializedName("validTo")
    public Date validTo = null;

    @SerializedName("fileExtensions")
    public String fileExtensions = null;

    @SerializedName("binaryCard")
    public String binaryCard = null;

}
