/*
 * Callback for starting the OneTrust SDK. A failure is only logged. On success it sets up the
 * consent UI for showMode, opens the preference center when showMode is 1, and shows the banner
 * when OneTrust would not show it but the stored Bloomreach flag asks for it.
 */
package app.ui

import app.push.ExponeaInitializer
import com.onetrust.otpublishers.headless.Public.OTCallback
import com.onetrust.otpublishers.headless.Public.Response.OTResponse
import logging.AppLogger
import uicontrol.UiController

class OneTrustStartCallback(
    val consentManager: ConsentManager,
    val uiController: UiController,
    val showMode: Int
) : OTCallback {
    override fun onFailure(otErrorResponse: OTResponse) {
        AppLogger.instance.error(
            "OneTrust start SDK error - code:${otErrorResponse.responseCode}, message:${ otErrorResponse.responseMessage }"
        )
    }

    override fun onSuccess(otSuccessResponse: OTResponse) {
        try {
            // An IllegalStateException from setupUI is logged, and the remaining steps still run.
            consentManager.oneTrust.setupUI(
                uiController,
                showMode
            )
        } catch (ex: IllegalStateException) {
            AppLogger.instance.logException(ex, "OneTrust - showing dialog failed!")
        }
        if (showMode == 1) {
            consentManager.oneTrust.showPreferenceCenterUI(uiController) // shows Preference Center
        }
        // Show the banner anyway when the stored flag asks for it
        if (!consentManager.oneTrust.shouldShowBanner()) {
            // A missing key defaults to true, while null prefs yields false.
            val showBanner = (consentManager.exponea as ExponeaInitializer).prefs
                ?.getBoolean("SHOW_OT_BANNER_FOR_BLOOMREACH", true) == true
            if (showBanner) {
                consentManager.oneTrust.showBannerUI(uiController)
            }
        }
    }
}
