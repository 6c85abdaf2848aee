package at.service.rewe.bizapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Address
 */
public class Address implements Serializable {

    /**
     * Gets or Sets addressId
     */
    @SerializedName("addressId")
    public Integer addressId = null;

    /**
     * Gets or Sets country
     */
    @SerializedName("country")
    public String country = null;

    /**
     * Gets or Sets city
     */
    @SerializedName("city")
    public String city = null;

    /**
     * Gets or Sets zip
     */
    @SerializedName("zip")
    public String zip = null;

    /**
     * Gets or Sets street
     */
    @SerializedName("street")
    public String street = null;

    /**
     * Gets or Sets firstname
     */
    @SerializedName("firstname")
    public String firstname = null;

    /**
     * Gets or Sets surname
     */
    @SerializedName("surname")
    public String surname = null;

    /**
     * Gets or Sets telephoneNumber
     */
    @SerializedName("telephoneNumber")
    public String telephoneNumber = null;

}
