/*
 * Mirrors a consent model onto rows of checkboxes and reads it back. Each row in the container is
 * a ConstraintLayout whose second child is a CheckBox tagged with a pair of parallel lists:
 * consent keys and their boolean values. update writes the model's flags into those values and
 * checks a box only when every value in its list is true. collectSettings asks isConsentEnabled
 * for each of the seven flags.
 */
package at.billa.service.fragment

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import at.service.rewe.bizapi.model.CommunicationSettingsModel
import bg.billa.app.R

class ChangeCommunication(view: View) {
    private val container: LinearLayout = view.findViewById(R.id.communication_settings_container)

    fun update(cs: CommunicationSettingsModel) {
        for (i in 0 until container.childCount) {
            val view = container.getChildAt(i) as ConstraintLayout
            val child = view.getChildAt(1) as CheckBox
            // keys and values are index-aligned, and the value list is changed in place, so the
            // tag keeps the new values.
            val (keys, values) = child.tag as Pair<ArrayList<String>, ArrayList<Boolean>>

            keys.forEach { k ->
                if (k.contains("profiling")) values[keys.indexOf("profiling")] = cs.profilingAllowed
                if (k.contains("personalEmail")) values[keys.indexOf("personalEmail")] = cs.personalEmailAllowed
                if (k.contains("personalMail")) values[keys.indexOf("personalMail")] = cs.personalMailAllowed
                if (k.contains("personalSms")) values[keys.indexOf("personalSms")] = cs.personalSmsAllowed
                if (k.contains("nonPersonalEmail")) values[keys.indexOf("nonPersonalEmail")] = cs.nonPersonalEmailAllowed
                if (k.contains("nonPersonalMail")) values[keys.indexOf("nonPersonalMail")] = cs.nonPersonalMailAllowed
                if (k.contains("nonPersonalSms")) values[keys.indexOf("nonPersonalSms")] = cs.nonPersonalSmsAllowed
            }
            // Example: keys ["personalEmail", "personalSms"] with values [true, false] leave the
            // box unchecked.
            child.isChecked = values.contains(false).not()
        }
    }

    fun collectSettings(): CommunicationSettingsModel {
        val model = CommunicationSettingsModel()
        model.profilingAllowed = isConsentEnabled(container, "profiling")
        model.personalEmailAllowed = isConsentEnabled(container, "personalEmail")
        model.personalMailAllowed = isConsentEnabled(container, "personalMail")
        model.personalSmsAllowed = isConsentEnabled(container, "personalSms")
        model.nonPersonalEmailAllowed = isConsentEnabled(container, "nonPersonalEmail")
        model.nonPersonalMailAllowed = isConsentEnabled(container, "nonPersonalMail")
        model.nonPersonalSmsAllowed = isConsentEnabled(container, "nonPersonalSms")
        return model
    }
}
