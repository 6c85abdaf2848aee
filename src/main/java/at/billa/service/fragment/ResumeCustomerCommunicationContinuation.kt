/*
 * Handles a loaded set of communication settings: it shows a network-error toast on failure and
 * otherwise passes the result to the fragment's communication form.
 */
package at.billa.service.fragment

import android.widget.Toast

import at.service.rewe.bizapi.model.CommunicationSettingsModel

import bg.billa.app.R

import bolts.Continuation
import bolts.Task

import org.droidparts.util.L

internal class ResumeCustomerCommunicationContinuation(private val customerContinuation: ResumeCustomerContinuation) : Continuation<CommunicationSettingsModel, Unit> {

    /**
     * Reaches the fragment through the wrapped ResumeCustomerContinuation.
     */
    override fun then(task: Task<CommunicationSettingsModel>) {
        if (task.isFaulted) {
            L.e(task.error.toString())
            Toast.makeText(customerContinuation.fragment.context, customerContinuation.fragment.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
        } else {
            customerContinuation.fragment.userCommunicationUi.update(task.result)
        }
    }
}
