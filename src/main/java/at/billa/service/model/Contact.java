/*
 * Holds five contact texts as independent strings set one by one. None is parsed or checked, and
 * each stays null until its setter runs.
 */
package at.billa.service.model;

/**
 * Contact data from the CMS "Contact" content or the bundled asset.
 */
public class Contact {

    /**
     * The field is spelled headLine with a capital L, and the accessors follow that spelling.
     */
    private String headLine;

    private String address;

    private String email;

    /**
     * Stored as free text, so spaces or other formatting in the number are kept as given.
     */
    private String phoneNumber;

    /**
     * Kept as one text value. It is not parsed into times.
     */
    private String workingTime;

    public String getHeadLine() {
        return headLine;
    }

    public void setHeadLine(String headLine) {
        this.headLine = headLine;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getWorkingTime() {
        return workingTime;
    }

    public void setWorkingTime(String workingTime) {
        this.workingTime = workingTime;
    }
}
