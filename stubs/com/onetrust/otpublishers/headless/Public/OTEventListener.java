// Stand-in for the OneTrust SDK (not served by any registry): what the consent views report.
package com.onetrust.otpublishers.headless.Public;

import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;

public abstract class OTEventListener {
    public abstract void onShowBanner(OTUIDisplayReason otuiDisplayReason);

    public abstract void onHideBanner();

    public abstract void onBannerClickedAcceptAll();

    public abstract void onBannerClickedRejectAll();

    public abstract void onShowPreferenceCenter(OTUIDisplayReason otuiDisplayReason);

    public abstract void onHidePreferenceCenter();

    public abstract void onPreferenceCenterAcceptAll();

    public abstract void onPreferenceCenterRejectAll();

    public abstract void onPreferenceCenterConfirmChoices();

    public abstract void onPreferenceCenterPurposeConsentChanged(String id, int consent);

    public abstract void onPreferenceCenterPurposeLegitimateInterestChanged(String id, int status);

    public abstract void onShowVendorList();

    public abstract void onHideVendorList();

    public abstract void onVendorConfirmChoices();

    public abstract void onVendorListVendorConsentChanged(String id, int consentStatus);

    public abstract void onVendorListVendorLegitimateInterestChanged(String id, int legitimateInterestConsent);

    public abstract void allSDKViewsDismissed(String closedBy);
}
