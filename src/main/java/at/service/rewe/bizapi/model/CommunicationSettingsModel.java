/*
 * Gson model of the customer's consent flags as read from the communication settings endpoint.
 */
package at.service.rewe.bizapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * CommunicationSettingsModel: the customer's consents.
 */
public class CommunicationSettingsModel implements Serializable {

    /**
     * Every flag starts as false, so a key missing from the JSON reads as no consent rather than
     * null.
     */
    @SerializedName("profilingAllowed")
    public Boolean profilingAllowed = false;

    @SerializedName("personalEmailAllowed")
    public Boolean personalEmailAllowed = false;

    @SerializedName("personalMailAllowed")
    public Boolean personalMailAllowed = false;

    @SerializedName("personalSmsAllowed")
    public Boolean personalSmsAllowed = false;

    @SerializedName("nonPersonalEmailAllowed")
    public Boolean nonPersonalEmailAllowed = false;

    @SerializedName("nonPersonalMailAllowed")
    public Boolean nonPersonalMailAllowed = false;

    @SerializedName("nonPersonalSmsAllowed")
    public Boolean nonPersonalSmsAllowed = false;

}
