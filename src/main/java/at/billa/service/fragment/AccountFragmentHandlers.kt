package at.billa.service.fragment

import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ViewFlipper
import at.billa.service.importer.login.CustomerTask
import bg.billa.app.R
import bolts.Continuation
import bolts.Task
import org.droidparts.util.L

/**
 * Writes the box's state into every consent value that its tag pairs with it.
 */
class ConsentCheckedListener(private val checkBox: CheckBox) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        @Suppress("UNCHECKED_CAST")
        val values = (checkBox.tag as Pair<ArrayList<String>, ArrayList<Boolean>>).second
        values.indices.forEach { values[it] = isChecked }
    }
}

/**
 * Drops the empty keys of a consent item's key list (e.g. after a trailing ';').
 */
object ConsentFilter : (String) -> Boolean {
    override fun invoke(key: String) = key.isBlank()
}

/**
 * After the customer was fetched on resume: reports a failure, then loads the current consents
 * into the form.
 */
class ResumeCustomerContinuation(val fragment: AccountFragment) : Continuation<Unit?, Unit> {
    override fun then(task: Task<Unit?>) {
        if (task.isFaulted) {
            L.e(task.error)
        }
        CustomerTask().getCommunicationSettings(fragment.context)
            .continueWith(ResumeCustomerCommunicationContinuation(this), Task.UI_THREAD_EXECUTOR)
    }
}

/**
 * After the customer was fetched again following an address change: only a failure is logged.
 */
object DeliveryAddressCustomerHandler : Continuation<Unit?, Unit> {
    override fun then(task: Task<Unit?>) {
        if (task.isFaulted) {
            L.e(task.error)
        }
    }
}

/**
 * The card was ordered: the success dialog.
 */
class DeliveryOrderedRunnable(private val fragment: AccountFragment) : Runnable {
    override fun run() {
        if (fragment.isAdded) {
            fragment.showSuccessDialog()
        }
    }
}

/**
 * The card could not be ordered: the page that says why.
 */
class DeliveryNotOrderedRunnable(private val fragment: AccountFragment) : Runnable {
    override fun run() {
        fragment.view?.findViewById<ViewFlipper>(R.id.fragment_account_viewflipper)?.displayedChild = 5
    }
}

/**
 * OK on the card-ordered dialog.
 */
object ShowSuccessDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
