package at.billa.service.model;

/**
 * Texts of the account screen from the CMS "Account" content.
 */
public class AccountData {

    private String birthDateText;

    public String getBirthDateText() {
        return birthDateText;
    }

    public void setBirthDateText(String birthDateText) {
        this.birthDateText = birthDateText;
    }
}
