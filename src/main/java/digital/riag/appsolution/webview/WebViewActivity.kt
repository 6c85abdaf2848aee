package digital.riag.appsolution.webview

import android.os.Bundle
import android.webkit.WebView
import at.billa.service.activity.ForgotPasswordActivity
import bg.billa.app.R

/**
 * The web page screen for the link in the intent's data: the app's web view screen
 * (ForgotPasswordActivity) on another page.
 */
class WebViewActivity : ForgotPasswordActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.dataString?.let { findViewById<WebView>(R.id.activity_forgot_password_wv).loadUrl(it) }
    }
}
