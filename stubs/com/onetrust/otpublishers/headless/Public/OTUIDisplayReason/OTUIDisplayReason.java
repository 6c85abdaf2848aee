// Stand-in for the OneTrust SDK (not served by any registry): why a consent view is shown.
package com.onetrust.otpublishers.headless.Public.OTUIDisplayReason;

public class OTUIDisplayReason {
    private final String reason;

    public OTUIDisplayReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
