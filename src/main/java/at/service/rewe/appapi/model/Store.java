/*
 * Gson model of one store as the app API lists it; each field maps the JSON key of the same name
 * and stays null when that key is missing.
 */
package at.service.rewe.appapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Store: one store of the store finder.
 */
public class Store implements Serializable {

    @SerializedName("storeId")
    public String storeId = null;

    @SerializedName("street")
    public String street = null;

    @SerializedName("zip")
    public String zip = null;

    @SerializedName("city")
    public String city = null;

    /**
     * The coordinates are boxed Doubles, so a store without a position keeps null rather than 0.
     */
    @SerializedName("latitude")
    public Double latitude = null;

    @SerializedName("longitude")
    public Double longitude = null;

    @SerializedName("phoneAreaCode")
    public String phoneAreaCode = null;

    @SerializedName("phoneNumber")
    public String phoneNumber = null;

    @SerializedName("openingHours")
    public String openingHours = null;

    /**
     * The counts are boxed too; null means the API sent none, not zero.
     */
    @SerializedName("parkingSpots")
    public Integer parkingSpots = null;

    @SerializedName("chargingStationsFree")
    public Integer chargingStationsFree = null;

    @SerializedName("chargingStationsPaid")
    public Integer chargingStationsPaid = null;

    @SerializedName("menuService")
    public String menuService = null;

}
