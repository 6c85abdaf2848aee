/*
 * Bridges OneTrust consent UI events to ConsentManager. Accept-all or reject-all, from either the
 * banner or the preference center, sets both C0004 and C0002 consents to 1 or 0, while a single
 * purpose toggle sets only the matching one. Each of these paths then calls
 * disableOtBannerForBloomreach. Every other callback does nothing, except allSDKViewsDismissed,
 * which runs onAcceptAll when the stored USER_CONSENT flag is true.
 */
package app.ui

import app.push.ExponeaInitializer
import com.onetrust.otpublishers.headless.Public.OTEventListener
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason

/**
 * Passes OneTrust consent changes for C0004 and C0002 to the [ConsentManager].
 */
class ConsentEventListener(
    val consentManager: ConsentManager,
    val onAcceptAll: () -> Unit
) : OTEventListener() {

    override fun onShowBanner(otuiDisplayReason: OTUIDisplayReason?) = Unit

    override fun onHideBanner() = Unit

    /**
     * The cast requires exponea to be an ExponeaInitializer; any other type throws
     * ClassCastException after the consents are already set.
     */
    override fun onBannerClickedAcceptAll() {
        consentManager.setC0004Consent(1)
        consentManager.setC0002Consent(1)
        (consentManager.exponea as ExponeaInitializer).disableOtBannerForBloomreach()
    }

    override fun onBannerClickedRejectAll() {
        consentManager.setC0004Consent(0)
        consentManager.setC0002Consent(0)
        (consentManager.exponea as ExponeaInitializer).disableOtBannerForBloomreach()
    }

    override fun onHidePreferenceCenter() = Unit

    override fun onShowPreferenceCenter(otuiDisplayReason: OTUIDisplayReason?) = Unit

    override fun onPreferenceCenterAcceptAll() {
        consentManager.setC0004Consent(1)
        consentManager.setC0002Consent(1)
        (consentManager.exponea as ExponeaInitializer).disableOtBannerForBloomreach()
    }

    override fun onPreferenceCenterRejectAll() {
        consentManager.setC0004Consent(0)
        consentManager.setC0002Consent(0)
        (consentManager.exponea as ExponeaInitializer).disableOtBannerForBloomreach()
    }

    override fun onPreferenceCenterConfirmChoices() = Unit

    /**
     * The consent value is passed on from OneTrust unchanged; ids other than C0004 and C0002
     * change no consent, yet the Bloomreach banner flag is still disabled.
     */
    override fun onPreferenceCenterPurposeConsentChanged(id: String?, consent: Int) {
        when (id) {
            "C0004" ->
                consentManager.setC0004Consent(consent)
            "C0002" ->
                consentManager.setC0002Consent(consent)
            else -> Unit
        }
        (consentManager.exponea as ExponeaInitializer).disableOtBannerForBloomreach()
    }

    override fun onPreferenceCenterPurposeLegitimateInterestChanged(id: String?, status: Int) = Unit

    override fun onShowVendorList() = Unit

    override fun onHideVendorList() = Unit

    override fun onVendorConfirmChoices() = Unit

    override fun onVendorListVendorConsentChanged(id: String?, consentStatus: Int) = Unit

    override fun onVendorListVendorLegitimateInterestChanged(id: String?, legitimateInterestConsent: Int) = Unit

    /**
     * Null prefs or a missing key both count as false, so onAcceptAll runs only when USER_CONSENT
     * is stored as true.
     */
    override fun allSDKViewsDismissed(closedBy: String?) {
        if ((consentManager.exponea as ExponeaInitializer).prefs?.getBoolean("USER_CONSENT", false) == true) {
            onAcceptAll()
        }
    }
}
