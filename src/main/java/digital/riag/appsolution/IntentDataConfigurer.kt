package digital.riag.appsolution

import android.content.Intent
import android.net.Uri

/**
 * Hands the link to the web view screen.
 */
class IntentDataConfigurer(private val data: Uri, private val isCountryRedirect: Boolean) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.data = data
    }
}
