package network

import account.AccountManager
import at.billa.service.importer.login.LoginHelper
import auth.BasicAuthInterceptor
import auth.CookieSessionInterceptor
import auth.UnauthorizedInterceptor
import auth.WebViewCookieRepo
import config.BaseUrlProviderImpl
import okhttp3.OkHttpClient
import usecase.DeleteUserDataUseCase

/**
 * The client of the other versions' own API (the cart sync): basic auth for the environment, the
 * session cookie, and the end of the session on a 401.
 */
class ApiClient(val baseUrlProvider: BaseUrlProviderImpl, accountManager: AccountManager, loginHelper: LoginHelper) {

    val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(BasicAuthInterceptor(baseUrlProvider))
        .addInterceptor(CookieSessionInterceptor(accountManager, baseUrlProvider, WebViewCookieRepo()))
        .authenticator(UnauthorizedInterceptor(baseUrlProvider, DeleteUserDataUseCase(accountManager, WebViewCookieRepo(), loginHelper)))
        .build()
}
