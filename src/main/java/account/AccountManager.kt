package account

import at.billa.service.importer.login.LoginHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.droidparts.bus.EventBus
import org.droidparts.bus.EventReceiver
import data.SessionDataStore

/**
 * The account as the other versions see it: signed in as the main app is (LoginHelper), and the
 * id of its API session, kept in the session store.
 */
class AccountManager(private val sessionStore: SessionDataStore, private val loginHelper: LoginHelper) {

    private val signedIn = MutableStateFlow(loginHelper.isLogIn)

    val loggedIn: StateFlow<Boolean> get() = signedIn

    init {
        EventBus.registerReceiver(EventReceiver<Any> { _, _ -> signedIn.value = loginHelper.isLogIn }, "MESSAGE_LOGIN_STATE_CHANGED")
    }

    fun getSessionId(): String? = sessionStore.sessionId

    fun setSessionId(sessionId: String?) {
        sessionStore.sessionId = sessionId
    }
}
