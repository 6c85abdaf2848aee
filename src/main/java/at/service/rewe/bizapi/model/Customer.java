/*
 * Gson model of a customer record, mapping JSON keys through @SerializedName onto public fields,
 * including address lists, loyalty data and newsletter topics. The lists start as empty
 * ArrayLists: a missing key leaves them empty, while an explicit JSON null sets them to null.
 * GenderEnum carries the wire string for each constant, and only the MALE and FEMALE values can be
 * parsed from free text.
 */
package at.service.rewe.bizapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * CustomerDto
 */
public class Customer implements Serializable {

    /**
     * Gets or Sets customerId
     */
    @SerializedName("customerId")
    public Integer customerId = null;

    /**
     * Gets or Sets email
     */
    @SerializedName("email")
    public String email = null;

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
     * Gets or Sets birthdate
     */
    @SerializedName("birthdate")
    public Date birthdate = null;

    /**
     * Gets or Sets gender
     */

    @SerializedName("gender")
    public GenderEnum gender = null;

    /**
     * Gets or Sets billingAddresses
     */
    @SerializedName("billingAddresses")
    public List<Address> billingAddresses = new ArrayList<Address>();

    /**
     * Gets or Sets deliveryAddresses
     */
    @SerializedName("deliveryAddresses")
    public List<Address> deliveryAddresses = new ArrayList<Address>();

    /**
     * Gets or Sets loyalityMemberInformation
     */
    @SerializedName("loyalityMemberInformation")
    public LoyaltyInfo loyalityMemberInformation = null;

    /**
     * Gets or Sets newsletterTopics
     */
    @SerializedName("newsletterTopics")
    public List<NewsletterTopic> newsletterTopics = new ArrayList<NewsletterTopic>();

    /**
     * Gets or Sets gender
     */
    public enum GenderEnum {
        @SerializedName("Family")
        FAMILY("Family"),

        @SerializedName("Company")
        COMPANY("Company"),

        @SerializedName("Male")
        MALE("Male"),

        @SerializedName("Female")
        FEMALE("Female");


        private String value;

        GenderEnum(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Returns the wire value, so concatenation shows "Male" rather than "MALE".
            return String.valueOf(value);
        }

        /**
         * Matches only MALE and FEMALE, ignoring case: "male" or "MALE" gives MALE, while
         * "Family", "Company", null or anything else throws IllegalArgumentException.
         */
        public static GenderEnum fromString(String salutation) throws IllegalArgumentException {
            if (MALE.value.equalsIgnoreCase(salutation)) {
                return MALE;
            } else if (FEMALE.value.equalsIgnoreCase(salutation)) {
                return FEMALE;
            } else {
                throw new IllegalArgumentException("invalid salutation");
            }
        }
    }

}
