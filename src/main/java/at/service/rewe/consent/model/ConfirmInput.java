package at.service.rewe.consent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * ConfirmInput: a customer's confirmed consents and when they were given.
 */
public class ConfirmInput implements Serializable {

    @SerializedName("confirmationTimestamp")
    public Date confirmationTimestamp = null;

    @SerializedName("confirmation")
    public String confirmation = null;

}
