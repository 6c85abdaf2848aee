package at.billa.service.fragment

import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import at.billa.service.webservices.KeyUtils
import at.service.rewe.consent.model.CommunicationSettings
import java.util.Calendar

fun TextView.asString() = this.text.toString()
fun Calendar.year() = this.get(Calendar.YEAR)
fun Calendar.month() = this.get(Calendar.MONTH)
fun Calendar.day() = this.get(Calendar.DAY_OF_MONTH)

internal fun isConsentEnabled(parent: LinearLayout, consent: String): Boolean {
    // The last child of parent is never read as a consent row. With fewer than two children the
    // range is empty and the stored default is used.
    for (i in 0..parent.childCount - 2) {
        val item = parent.getChildAt(i) as ConstraintLayout
        val cb = item.getChildAt(1)
        // The checkbox tag holds two parallel lists, consent keys and their values; the first row
        // listing the key decides.
        val (keys, values) = cb.tag as Pair<ArrayList<String>, ArrayList<Boolean>>
        val index = keys.indexOf(consent)
        if (index != -1) {
            return values[index]
        }
    }
    return getCommunicationDefault(KeyUtils.defaultCommunicationSettings, consent)
}

/**
 * Unknown keys give false without touching settings; any known key needs non-null settings.
 */
fun getCommunicationDefault(settings: CommunicationSettings?, consentString: String): Boolean = when (consentString) {
    "personalEmail" -> settings!!.personalEmailAllowed
    "personalMail" -> settings!!.personalMailAllowed
    "personalSms" -> settings!!.personalSmsAllowed
    "nonPersonalEmail" -> settings!!.nonPersonalEmailAllowed
    "nonPersonalMail" -> settings!!.nonPersonalMailAllowed
    "nonPersonalSms" -> settings!!.nonPersonalSmsAllowed
    "profiling" -> settings!!.profilingAllowed
    else -> false
}
