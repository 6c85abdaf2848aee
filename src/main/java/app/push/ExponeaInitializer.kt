/*
 * Starts the Exponea SDK once user consent is stored in prefs, configuring push notifications and
 * registering the Firebase push token with it. Callers must set context, projectId and token
 * before initializeExponea, since lateinit fields throw if read unset. prefs both gates consent
 * and holds one-off flags. The initialized field keeps the SDK init from repeating, while the
 * inbox provider is installed on every call.
 */
package app.push

import analytics.TrackingService
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import bg.billa.app.R
import com.exponea.sdk.Exponea
import com.exponea.sdk.models.ExponeaConfiguration
import com.google.firebase.messaging.FirebaseMessaging
import host.PushInitializer
import util.ViewUtils

class ExponeaInitializer : TrackingService<Unit>, PushInitializer
{
  var initialized = false
  lateinit var context: Context
  var prefs: SharedPreferences? = null
  lateinit var projectId: String
  lateinit var token: String
  var anonymizeLegacy: Boolean = false

  fun disableOtBannerForBloomreach()
  {
    // With prefs unset the safe calls make this a no-op.
    prefs?.edit()?.putBoolean("SHOW_OT_BANNER_FOR_BLOOMREACH", false)?.apply()
  }

  override fun initializeExponea()
  {
    // A null prefs makes the comparison false, so init is skipped until prefs is set and
    // USER_CONSENT is stored as true.
    if (!initialized && prefs?.getBoolean("USER_CONSENT", false) == true)
    {
      Exponea.init(
        context, ExponeaConfiguration(
          projectToken = projectId,
          authorization = "Token ${this.token}",
          baseURL = "https://api.eu1.exponea.com",
          pushIcon = R.drawable.ic_notification,
          pushAccentColor = ViewUtils.resolveColor(context, R.color.primary),
          pushNotificationImportance = NotificationManager.IMPORTANCE_HIGH,
        )
      )

      // Fetches the push token and hands it to Exponea on success.
      FirebaseMessaging.getInstance().token
        .addOnSuccessListener(SuccessCallbackAdapter(0) { token -> Exponea.handleNewToken(context, token as String) })

      if (anonymizeLegacy)
      {
        val anonymizedLegacy = prefs?.getBoolean("SESSION_ANONYMIZED_LEGACY_VERSIONS", false)
        // Comparing with false rather than negating means a null result skips anonymizing. An
        // unset key reads as false, so anonymizing runs once and the flag then prevents repeats.
        if (anonymizedLegacy == false)
        {
          Exponea.anonymize()
          prefs?.edit()?.putBoolean("SESSION_ANONYMIZED_LEGACY_VERSIONS", true)?.apply()
        }
      }
      initialized = true
    }
    // This sits outside the consent guard, so a new BloomreachAppInboxProvider is set on each
    // call, even before init.
    Exponea.setAppInboxProvider(BloomreachAppInboxProvider())
  }
}
