/*
 * Building the manager creates the headless SDK and the push initializer, which reads its project
 * and API tokens from string resources. The consents arrive as integers, and only 1 counts as
 * given; any other value, such as 0, withdraws it.
 */
package app.ui

import analytics.TrackingService
import android.content.Context
import app.push.ExponeaInitializer
import at.billa.service.utils.Tracker
import bg.billa.app.R
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK

/**
 * The user's consent, as OneTrust collects it: C0002 (performance) switches the app's analytics,
 * C0004 (targeting) lets Bloomreach (Exponea) start.
 */
class ConsentManager(private val context: Context) {

    val otPublishersHeadlessSDK = OTPublishersHeadlessSDK(context)

    val oneTrust get() = otPublishersHeadlessSDK

    val otSdkParams = OTSdkParams()

    /**
     * The push initializer gets the private preferences file "BloomreachPushPrefs";
     * setC0004Consent later writes USER_CONSENT into that file.
     */
    val exponea: TrackingService<Unit> = ExponeaInitializer().apply {
        context = this@ConsentManager.context
        prefs = context.getSharedPreferences("BloomreachPushPrefs", Context.MODE_PRIVATE)
        projectId = context.getString(R.string.exponea_project_token)
        token = context.getString(R.string.exponea_api_token)
    }

    fun setC0002Consent(consent: Int) {
        Tracker.getInstance(context).setOptSetting(consent == 1)
    }

    /**
     * The cast holds because exponea is always the ExponeaInitializer built above; with no prefs
     * nothing is written.
     */
    fun setC0004Consent(consent: Int) {
        (exponea as ExponeaInitializer).prefs?.edit()?.putBoolean("USER_CONSENT", consent == 1)?.apply()
    }
}
