/*
 * Gson-mapped consent flags: profiling, plus email, mail and SMS for both personal and
 * non-personal contact. They are primitive booleans, so a key the JSON leaves out reads false
 * rather than null, which counts as no consent.
 */
package at.service.rewe.consent.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * CommunicationSettings: the consents, one flag each.
 */
public class CommunicationSettings implements Serializable {

    @SerializedName("profilingAllowed")
    public boolean profilingAllowed;

    @SerializedName("personalEmailAllowed")
    public boolean personalEmailAllowed;

    @SerializedName("personalMailAllowed")
    public boolean personalMailAllowed;

    @SerializedName("personalSmsAllowed")
    public boolean personalSmsAllowed;

    @SerializedName("nonPersonalEmailAllowed")
    public boolean nonPersonalEmailAllowed;

    @SerializedName("nonPersonalMailAllowed")
    public boolean nonPersonalMailAllowed;

    @SerializedName("nonPersonalSmsAllowed")
    public boolean nonPersonalSmsAllowed;

}
