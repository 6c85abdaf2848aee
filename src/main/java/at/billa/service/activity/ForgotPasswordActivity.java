/*
 * Shows the password reset web page named by BillaProperties in a WebView with JavaScript and
 * cookies enabled. The close button ends the activity with RESULT_CANCELED.
 */
package at.billa.service.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import at.billa.service.webservices.BillaProperties;

import bg.billa.app.R;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectView;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

	@InjectView(id = R.id.activity_forgot_password_wv)
	private WebView webView;

	@InjectView(id = R.id.activity_forgot_password_iv_btn_close, click = true)
	private ImageView close;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forgot_password);

		// Must come after setContentView, because the annotated views are looked up in the layout
		// that was just set.
		Injector.inject(this);

		BillaProperties properties = BillaProperties.getInstance();
		String url = properties.getUrlWebserviceForgotPassword();

		CookieManager.getInstance().setAcceptCookie(true);

		webView.loadUrl(url);
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void onClick(final View v) {
		if (v == close) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Returning false lets the WebView load every link itself, so the reset flow stays inside this
	 * screen instead of moving to a browser.
	 */
	private static class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			return false;
		}
	}
}
