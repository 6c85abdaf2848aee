package intents

import android.content.Intent

/**
 * How the tabbed screen's links configure the intents of the screens they open: one inbox screen
 * at a time, and the account (the profile) after the sign-in.
 */
object IntentConfigs {
    val appInbox: (Intent) -> Unit = { it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP) }
    val login: (Intent) -> Unit = { it.putExtra("ROUTE_ACTION", "inapp/account") }
}
