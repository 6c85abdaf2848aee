package auth

import android.webkit.CookieManager

/**
 * The web view's cookies, which carry the same session as the API.
 */
class WebViewCookieRepo {
    fun clear() = CookieManager.getInstance().removeAllCookies(null)
}
