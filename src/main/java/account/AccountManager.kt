package account

import session.SessionStore

/**
 * The account as the API client sees it: the id of its API session, kept in the session store.
 */
class AccountManager(private val sessionStore: SessionStore) {

    fun getSessionId(): String? = sessionStore.sessionId

    fun setSessionId(sessionId: String?) {
        sessionStore.sessionId = sessionId
    }
}
