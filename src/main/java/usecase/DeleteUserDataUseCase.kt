package usecase

import account.AccountManager
import at.billa.service.importer.login.LoginHelper
import auth.WebViewCookieRepo

/**
 * Ends the session on this device: the API session id, the web view's cookies and the signed-in
 * user's data (the app's logout).
 */
class DeleteUserDataUseCase(
    private val accountManager: AccountManager,
    private val webViewCookieRepo: WebViewCookieRepo,
    private val loginHelper: LoginHelper,
) {
    operator fun invoke() {
        accountManager.setSessionId(null)
        webViewCookieRepo.clear()
        loginHelper.logout()
    }
}
