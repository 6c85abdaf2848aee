package data

import android.content.Context
import at.billa.service.importer.login.CustomerTask
import at.billa.service.importer.login.LoginHelper

/**
 * The signed-in user's data: the main app's customer, refreshed from the customer API.
 */
class UserDataRepository(private val context: Context) {

    private val loginHelper = LoginHelper.getInstance(context)

    /**
     * Fetches and stores the customer when someone is signed in; a failed fetch keeps the stored one.
     */
    suspend fun updateUserData() {
        if (loginHelper.isLogIn) {
            CustomerTask().updateAndGetCustomer(context).waitForCompletion()
        }
    }
}
