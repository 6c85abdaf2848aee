/*
 * Describes one store in three forms: as it arrives as JSON through Gson's SerializedName keys, as
 * it is saved in the ORMLite "stores" table keyed by subsidiary id, and as it travels between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order, and only part of the fields make that trip. Instances also act as a Comparator that
 * sorts by distance when both distances are known, and by zip code and street otherwise. The
 * latitude and longitude pair also yields a cached text key.
 */
package at.billa.service.importer.store.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Comparator;

@DatabaseTable(tableName = "stores")
public class Store implements Parcelable, Serializable, Comparator<Store> {

    /**
     * Null when the JSON lacks the key; the getter turns null into 0.
     */
    @SerializedName("AnzElTankGratis")
    @DatabaseField(canBeNull = true)
    private Integer powerStationFree;

    @SerializedName("AnzElTankKost")
    @DatabaseField(canBeNull = true)
    private Integer powerStationPaid;

    @SerializedName("MenueService")
    @DatabaseField(canBeNull = true)
    private String menuService;

    /**
     * -1 marks an unknown distance; compare falls back to zip and street when either side is
     * negative.
     */
    @DatabaseField(canBeNull = true)
    private float distance = -1f;

    /**
     * Latitude comes from the JSON key for the Y coordinate, and longitude from the X one.
     */
    @SerializedName("YCoord")
    @DatabaseField(canBeNull = true)
    private double latitude;

    @SerializedName("XCoord")
    @DatabaseField(canBeNull = true)
    private double longitude;

    @SerializedName("AnzahlJobsFrei")
    @DatabaseField(canBeNull = true)
    private int freeJobs;

    @SerializedName("TelNr")
    @DatabaseField(canBeNull = true)
    private String phoneNr;

    /**
     * The primary key; createStores rejects a second store with the same value.
     */
    @SerializedName("FilialId")
    @DatabaseField(canBeNull = true, id = true, unique = true)
    private String subsidiary;

    @SerializedName("Oeffnungszeiten")
    @DatabaseField(canBeNull = true)
    private String businessHours;

    @SerializedName("TelVorwahl")
    @DatabaseField(canBeNull = true)
    private String phoneAreaCode;

    @SerializedName("Strasse")
    @DatabaseField(canBeNull = true)
    private String street;

    @SerializedName("Ort")
    @DatabaseField(canBeNull = true)
    private String city;

    /**
     * StoreHelper filters on this column with at least 1 for parking-only results.
     */
    @SerializedName("AnzParkplatz")
    @DatabaseField(canBeNull = true)
    private Integer parkingSpots;

    @SerializedName("Bland")
    @DatabaseField(canBeNull = true)
    private String state;

    @SerializedName("BlandId")
    @DatabaseField(canBeNull = true)
    private String stateId;

    @SerializedName("Firma")
    @DatabaseField(canBeNull = true)
    private String company;

    @SerializedName("Plz")
    @DatabaseField(canBeNull = true)
    private String zipCode;

    @SerializedName("ShopCode")
    @DatabaseField(canBeNull = true)
    private String shopCode;

    @SerializedName("HasRestaurent")
    @DatabaseField(canBeNull = true)
    private boolean hasRestaurant;

    @SerializedName("FrischFisch")
    @DatabaseField(canBeNull = true)
    private boolean hasFreshFish;

    @SerializedName("FrischFleisch")
    @DatabaseField(canBeNull = true)
    private boolean hasFreshMeat;

    @SerializedName("Parkgarage")
    @DatabaseField(canBeNull = true)
    private boolean hasParkingGarage;

    @SerializedName("Filialbild")
    @DatabaseField(canBeNull = true)
    private String image;

    /**
     * Has no DatabaseField, so it is not a column; after a database load it is null until
     * getLatLang builds it.
     */
    private String latlang;

    @SerializedName("Vorbestellfiliale")
    @DatabaseField(canBeNull = true)
    private String pickup;

    public Store() {
    }

    /**
     * Lets Android rebuild a Store from a parcel through the Parcel constructor and create typed
     * arrays.
     */
    public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel source) {
            return new Store(source);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes. The power station counts, the boolean
     * features, image, pickup and the cached key are not in the parcel and come back null or
     * false.
     */
    public Store(Parcel source) {
        menuService = source.readString();
        distance = source.readFloat();
        latitude = source.readDouble();
        longitude = source.readDouble();
        freeJobs = source.readInt();
        phoneNr = source.readString();
        subsidiary = source.readString();
        businessHours = source.readString();
        phoneAreaCode = source.readString();
        street = source.readString();
        city = source.readString();
        // A stored null arrives here as 0, because writeToParcel writes 0 for it.
        parkingSpots = source.readInt();
        state = source.readString();
        stateId = source.readString();
        company = source.readString();
        zipCode = source.readString();
        shopCode = source.readString();
    }

    @Override
    public String toString() {
        // Starts with Object's class-and-hash text. The labels differ from the field names;
        // latitude, for example, prints under xcoord.
        return super.toString() + " menuService='" + menuService + "' distance='" + distance
                + "' xcoord='" + latitude + "' ycoord='" + longitude
                + "' anzahlJobsFrei='" + freeJobs + "' telNr='" + phoneNr + "' filiale='"
                + subsidiary + "' eroeffnungsdatum='" + businessHours
                + "' telVorwahl='" + phoneAreaCode + "' strasse='" + street + "' ort='"
                + city + "' anzParkplatz='" + parkingSpots + "' bundesland='" + state
                + "' bundeslandID=' " + stateId + "' firma='" + company + "' plz='" + zipCode
                + "' shopCode='" + shopCode + "'";
    }


    /**
     * Never returns null; a missing count reads as 0.
     */
    public Integer getPowerStationFree() {
        return powerStationFree == null ? 0 : powerStationFree;
    }

    public void setPowerStationFree(final Integer powerStationFree) {
        this.powerStationFree = powerStationFree;
    }

    public Integer getPowerStationPaid() {
        return powerStationPaid == null ? 0 : powerStationPaid;
    }

    public void setPowerStationPaid(final Integer powerStationPaid) {
        this.powerStationPaid = powerStationPaid;
    }

    public void setMenuService(String menuService) {
        this.menuService = menuService;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getPhoneNr() {
        return phoneNr;
    }

    public void setPhoneNr(String phoneNr) {
        this.phoneNr = phoneNr;
    }

    public void setSubsidiary(String subsidiary) {
        this.subsidiary = subsidiary;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public String getPhoneAreaCode() {
        return phoneAreaCode;
    }

    public void setPhoneAreaCode(String phoneAreaCode) {
        this.phoneAreaCode = phoneAreaCode;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getParkingSpots() {
        return parkingSpots == null ? 0 : parkingSpots;
    }

    public void setParkingSpots(Integer parkingSpots) {
        this.parkingSpots = parkingSpots;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(menuService);
        dest.writeFloat(distance);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(freeJobs);
        dest.writeString(phoneNr);
        dest.writeString(subsidiary);
        dest.writeString(businessHours);
        dest.writeString(phoneAreaCode);
        dest.writeString(street);
        dest.writeString(city);
        // Parcel ints cannot be null, so a missing count is written as 0.
        dest.writeInt(parkingSpots == null ? 0 : parkingSpots);
        dest.writeString(state);
        dest.writeString(stateId);
        dest.writeString(company);
        dest.writeString(zipCode);
        dest.writeString(shopCode);
    }

    /**
     * A distance below 0 on either side switches to zip and street. Otherwise distances 1.5 and
     * 3.0 give a negative result, which puts the nearer store first.
     */
    @Override
    public int compare(Store object1, Store object2) {
        // Stores without a known distance are ordered by zip code and street
        if (object1.getDistance() < 0) {
            return zipStreetComparator(object1, object2);
        } else if (object2.getDistance() < 0) {
            return zipStreetComparator(object1, object2);
        } else {
            return Float.compare(object1.getDistance(), object2.getDistance());
        }
    }

    /**
     * Orders numerically by zip code, then by street ignoring case: "1100" sorts after "1010", and
     * equal zips fall back to street.
     */
    private int zipStreetComparator(Store object1, Store object2) {
        // Whitespace is stripped before parsing, so "1 010" reads as 1010. A zip that is null or
        // not a whole number throws instead of comparing.
        int zip1 = Integer.parseInt(object1.getZipCode().replaceAll("\\s+", ""));
        int zip2 = Integer.parseInt(object2.getZipCode().replaceAll("\\s+", ""));
        int returnValue = zip1 < zip2 ? -1 : zip1 == zip2 ? 0 : 1;
        // A null street on either side throws a NullPointerException.
        return returnValue != 0 ? returnValue : object1.getStreet().compareToIgnoreCase(object2.getStreet());
    }

    /**
     * The key is computed once and cached. For latitude 48.0 and longitude 16.5 the value is
     * "48.0,16.5", and later coordinate changes do not update it.
     */
    public String getLatLang() {
        if (latlang == null) {
            latlang = latitude + "," + longitude;
        }
        return latlang;
    }

    /**
     * Overrides the cached key directly; getLatLang returns this value as long as it is not null.
     */
    public void setLatLang(final String latlang) {
        this.latlang = latlang;
    }
}
