/*
 * Signs a customer in with email and password, then ends with a result for the caller. After local
 * checks, AuthApiTask logs in, AccountManagerWrapper saves the token, and the customer record is
 * refreshed and checked for active membership. The communication settings are then fetched, and
 * only after that does the screen finish with RESULT_OK or open the ROUTE_ACTION route. The
 * register, activation and password reset buttons open their web pages in custom tabs.
 */
package at.billa.service.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import at.billa.service.config.Config;
import at.billa.service.importer.login.CustomerTask;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.importer.login.model.User;
import at.billa.service.utils.InActiveMemberManager;
import at.billa.service.utils.RouterConfig;
import at.billa.service.utils.Tracker;
import at.billa.service.utils.UIUtils;
import at.billa.service.webservices.auth.AuthApiTask;
import at.billa.service.webservices.general.AccountManagerWrapper;

import bg.billa.app.R;

import bolts.Task;

import com.onesignal.OneSignal;

import java.io.IOException;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.bus.EventBus;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

	@InjectView(id = R.id.activity_login_acet_email)
	private EditText email;

	@InjectView(id = R.id.activity_login_acet_pw)
	private EditText password;

	@InjectView(id = R.id.activity_login_tv_btn_send, click = true)
	private TextView sendLogin;

	@InjectView(id = R.id.activity_login_tv_btn_register, click = true)
	private TextView register;

	@InjectView(id = R.id.activity_login_tv_btn_activate, click = true)
	private TextView activateCode;

	@InjectView(id = R.id.activity_login_tv_btn_recover_pw, click = true)
	private TextView recoverPassword;

	@InjectView(id = R.id.activity_login_iv_btn_close, click = true)
	private ImageView close;

    private Config config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Injector.inject(this);
		config = new Config(this);
	}

	/**
	 * Event bus receivers are registered only between onStart and onStop, so no events are
	 * delivered while the screen is hidden.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Tracker.getInstance(this).trackActivityStart(this);
		EventBus.registerAnnotatedReceiver(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Tracker.getInstance(this).trackActivityStop(this);
		EventBus.unregisterAnnotatedReceiver(this);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// After 1.5 seconds, focus moves to the screen's label and is announced to accessibility
		// services, so screen readers start reading there.
		new Handler().postDelayed(() -> {
			View tvLabel = findViewById(R.id.activity_login_tv_label);
			tvLabel.requestFocus();
			tvLabel.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
		}, 1500);
	}

	@Override
	public void onClick(View v) {
		if (v == sendLogin) {
			login();
		} else if (v == activateCode) {
			activateCode();
		} else if (v == register) {
			register();
		} else if (v == close) {
			finish(RESULT_CANCELED);
		} else if (v == recoverPassword){
			recoverPassword();
		}
	}

	private void recoverPassword() {
		UIUtils.showCustomTabs(config.getPasswordResetUrl(), this);
	}

	/**
	 * With a ROUTE_ACTION extra and RESULT_OK, the route opens through RouterConfig 300 ms later
	 * and no result is set. Every other case, including a cancel, just sets the result code. The
	 * activity finishes in both cases.
	 */
	public void finish(int resultCode) {
		if (this.getIntent() != null && this.getIntent().hasExtra("ROUTE_ACTION") && resultCode == RESULT_OK) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					RouterConfig.getInstance().open(LoginActivity.this, getIntent().getStringExtra("ROUTE_ACTION"));
				}
			}, 300);
		} else {
			setResult(resultCode);
		}
		finish();
	}

	public void register() {
		UIUtils.showCustomTabs(config.getRegistrationUrl(),this);
	}

	public void activateCode() {
		UIUtils.showCustomTabs(config.getReferenceUrl(), this);
	}

	private void login() {
		final String emailStr = email.getText().toString();
		final String passwordStr = password.getText().toString();

		// On invalid input only the failing fields get an error and no request is sent. For
		// example, a valid email with an empty password marks just the password field.
		if (!isValid(emailStr, passwordStr)) {
			if (TextUtils.isEmpty(emailStr) || !Patterns.EMAIL_ADDRESS.matcher(emailStr).matches())
				email.setError(getString(R.string.login_missing_email));
			if (TextUtils.isEmpty(passwordStr))
				password.setError(getString(R.string.login_missing_password));

			return;
		}

		// The form stays locked while the request runs. The last continuation re-enables it on the
		// UI thread whether the login, the token save or the customer update succeeded or threw.
		email.setEnabled(false);
		password.setEnabled(false);
		sendLogin.setEnabled(false);

		AuthApiTask.getInstance(this).login(emailStr, passwordStr).continueWith(task -> {
			// continueWith runs on both success and failure. On failure the user is told, any
			// login state is cleared and the failure is passed on, so onSuccess is skipped.
			if (task.isFaulted()) {
				System.out.println("hhhhh" + task.getError());
				informUserFailLogin();
				LoginHelper.getInstance(this).logout();
				throw task.getError();
			}
			return task.getResult();
		}).onSuccess(task1 -> {
			// This continuation has no executor, so it may run off the UI thread. The UI work it
			// triggers goes through runOnUiThread or UI_THREAD_EXECUTOR.
			new AccountManagerWrapper(this).saveToken(task1.getResult());
			loginSuccess();
			return null;
		}).continueWith(task1 -> {
			email.setEnabled(true);
			password.setEnabled(true);
			sendLogin.setEnabled(true);
			return null;
		}, Task.UI_THREAD_EXECUTOR);
	}

	private void informUserFailLogin() {
		runOnUiThread(() -> {
			Toast toast = Toast.makeText(LoginActivity.this, R.string.activity_login_error, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		});
	}

	/**
	 * Continues only when there is a usable user. The activity finishes with RESULT_OK once the
	 * communication settings request succeeds, and the user number becomes OneSignal's external
	 * user id.
	 */
	private void loginSuccess() throws IOException {
		User user = updateCustomer();

		if (user != null) {
			new CustomerTask().getCommunicationSettings(LoginActivity.this).onSuccess(task -> {
				LoginActivity.this.finish(RESULT_OK);
				return null;
			}, Task.UI_THREAD_EXECUTOR);

			registerForPushNotification(user.getUserNumber());
		}
	}

	private void registerForPushNotification(final String userNumber) {
		OneSignal.setExternalUserId(userNumber);
	}

	/**
	 * Falls back to the stored user when the refresh returns null. With no user at all, the login
	 * is reported as failed and cleared. An inactive member is logged out and shown a dialog whose
	 * dismissal finishes the screen with RESULT_OK. Both of these cases return null.
	 */
	private User updateCustomer() throws IOException {
		User user =  new CustomerTask().updateCustomer(this, email.getText().toString());
		if (user == null)
			user = LoginHelper.getInstance(this).getUser();
		if (user == null) {
			informUserFailLogin();
			LoginHelper.getInstance(LoginActivity.this).logout();
			return null;
		}

		if (!user.isActiveMember()) {
			LoginHelper.getInstance(this).logout();
			runOnUiThread(() -> {
				Dialog inactivDialog = new InActiveMemberManager(this).getInactivDialog();
				inactivDialog.setOnDismissListener((d) -> finish(RESULT_OK));
				inactivDialog.show();
			});
			return null;
		}
		return user;
	}

	/**
	 * All three must hold: a non-empty email, a non-empty password, and an email that matches
	 * Android's EMAIL_ADDRESS pattern.
	 */
	private boolean isValid(String email, String password) {
		return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
