/*
 * Maps one account row of the ORMLite table "user", keyed by email, with its newsletter topics
 * loaded from the "user_topics" table as an eager foreign collection. Every annotated field is a
 * column. Several of them, such as the delivery address, savings and store, have no accessors
 * here, and in this class only toString reads them. Topics link back through their own parent
 * column, so saving a Topic with its parent set to a User is what puts it in that user's
 * collection on the next load.
 */
package at.billa.service.importer.login.model;

import at.billa.service.importer.newsletter.Topic;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = "user")
public class User {

    /**
     * A primitive long, so it is 0 until set.
     */
    @DatabaseField(canBeNull = true)
    private long rounderInfo;

    /**
     * The primary key: DAO lookups and updates by id use this value, so two User objects with the
     * same email address share one row.
     */
    @DatabaseField(canBeNull = true, id = true, unique = true)
    private String email;

    @DatabaseField(canBeNull = true)
    private String firstName;

    @DatabaseField(canBeNull = true)
    private String lastName;

    /**
     * Stored as free text; no date format is checked here.
     */
    @DatabaseField(canBeNull = true)
    private String birthday;

    @DatabaseField(canBeNull = true)
    private String street;

    @DatabaseField(canBeNull = true)
    private String city;

    @DatabaseField(canBeNull = true)
    private String country;

    @DatabaseField(canBeNull = true)
    private String plz;

    @DatabaseField(canBeNull = true)
    private String company;

    @DatabaseField(canBeNull = true)
    private String userId;

    @DatabaseField(canBeNull = true)
    private String deliveryStreet;

    @DatabaseField(canBeNull = true)
    private String deliveryCity;

    @DatabaseField(canBeNull = true)
    private String deliveryCountry;

    @DatabaseField(canBeNull = true)
    private String deliveryPlz;

    @DatabaseField(canBeNull = true)
    private String deliveryCompany;

    /**
     * Kept as text, like savings and the user numbers; nothing here parses it into a number.
     */
    @DatabaseField(canBeNull = true)
    private String points;

    @DatabaseField(canBeNull = true)
    private String savings;

    @DatabaseField(canBeNull = true)
    private String userNumber;

    @DatabaseField(canBeNull = true)
    private String userNumberUnchecked;

    @DatabaseField(canBeNull = true)
    private String store;

    @DatabaseField(canBeNull = true)
    private String phoneNumber;

    @DatabaseField(canBeNull = true)
    private String sex;

    /**
     * Primitive, so it reads false until set, whatever the column allows.
     */
    @DatabaseField(canBeNull = true)
    private boolean usePermanentRound;

    @DatabaseField(canBeNull = true)
    private boolean isActiveMember;

    @DatabaseField(canBeNull = true)
    private String poolIds;

    @DatabaseField(canBeNull = true)
    private boolean isPromotionEligible;

    /**
     * Filled by ORMLite when a User is loaded, from the Topic rows whose parent column holds this
     * user's email.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Topic> newsletterTopics;

    public Collection<Topic> getNewsletterTopics() {
        return newsletterTopics;
    }

    public void setNewsletterTopics(final Collection<Topic> newsletterTopics) {
        this.newsletterTopics = newsletterTopics;
    }

    /**
     * Joins the two names with one space and no trimming. A null part prints as "null", so a first
     * name "X" with no last name gives "X null".
     */
    public String getDisplayName() {
        return firstName + " " + lastName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isActiveMember() {
        return isActiveMember;
    }

    public void setActiveMember(boolean isActiveMember) {
        this.isActiveMember = isActiveMember;
    }

    public long getRounderInfo() {
        return rounderInfo;
    }

    public void setRounderInfo(long rounderInfo) {
        this.rounderInfo = rounderInfo;
    }

    public String getPlz() {
        return plz;
    }

    public void setPlz(String plz) {
        this.plz = plz;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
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

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public boolean isUsePermanentRound() {
        return usePermanentRound;
    }

    public void setUsePermanentRound(boolean usePermanentRound) {
        this.usePermanentRound = usePermanentRound;
    }

    /**
     * Prints every column, including address and phone data, plus the topic collection. Topic has
     * no toString of its own, so each topic shows as its class name and hash.
     */
    @Override
    public String toString() {
        return "User{" +
                "email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", birthday='" + birthday + '\'' +
                ", street='" + street + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", plz='" + plz + '\'' +
                ", company='" + company + '\'' +
                ", userId='" + userId + '\'' +
                ", deliveryStreet='" + deliveryStreet + '\'' +
                ", deliveryCity='" + deliveryCity + '\'' +
                ", deliveryCountry='" + deliveryCountry + '\'' +
                ", deliveryPlz='" + deliveryPlz + '\'' +
                ", deliveryCompany='" + deliveryCompany + '\'' +
                ", points='" + points + '\'' +
                ", savings='" + savings + '\'' +
                ", userNumber='" + userNumber + '\'' +
                ", userNumberUnchecked='" + userNumberUnchecked + '\'' +
                ", store='" + store + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", sex='" + sex + '\'' +
                ", usePermanentRound=" + usePermanentRound +
                ", isActiveMember=" + isActiveMember +
                ", rounderInfo=" + rounderInfo +
                ", poolIds='" + poolIds + '\'' +
                ", newsletterTopics=" + newsletterTopics +
                '}';
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean isPromotionEligable() {
        return isPromotionEligible;
    }

    /**
     * Unboxes the argument into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setPromotionEligable(final Boolean promotionEligible) {
        isPromotionEligible = promotionEligible;
    }
}
