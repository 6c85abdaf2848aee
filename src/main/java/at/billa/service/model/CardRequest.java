/*
 * Carries four texts for the card-order screen as independent strings. Each one is null until it
 * is set, and no field depends on another.
 */
package at.billa.service.model;

/**
 * Texts of the plastic-card order from the CMS "RequestCard" content.
 */
public class CardRequest {

    private String canRequest;

    private String cannotRequest;

    private String cannotChangeData;

    /**
     * A String, not a flag. Callers get text back and must not test it as a boolean.
     */
    private String isOrdered;

    public String getCanRequest() {
        return canRequest;
    }

    public void setCanRequest(String canRequest) {
        this.canRequest = canRequest;
    }

    public String getCannotRequest() {
        return cannotRequest;
    }

    public void setCannotRequest(String cannotRequest) {
        this.cannotRequest = cannotRequest;
    }

    public String getCannotChangeData() {
        return cannotChangeData;
    }

    public void setCannotChangeData(String cannotChangeData) {
        this.cannotChangeData = cannotChangeData;
    }

    public String getIsOrdered() {
        return isOrdered;
    }

    public void setIsOrdered(String isOrdered) {
        this.isOrdered = isOrdered;
    }
}
