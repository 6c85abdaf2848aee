/*
 * Gson model of one entry of IMiscApi.getCountryList: a country code with its display name.
 */
package at.service.rewe.bizapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Country
 */
public class Country implements Serializable {

    @SerializedName("countryCode")
    public String countryCode = null;

    @SerializedName("countryName")
    public String countryName = null;

}
