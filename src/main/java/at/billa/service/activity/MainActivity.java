/*
 * Home screen that hosts HomeScreenFragment, asks for location permissions, draws the layout
 * behind the status bar and greets a signed-in user by first name on each resume. After a refused
 * request, a SharedPreferences flag is set so that the next launch explains the request in a
 * dialog before asking again.
 */
package at.billa.service.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import at.billa.service.activity.themes.ActivityTransparent;
import at.billa.service.config.Config;
import at.billa.service.fragment.HomeScreenFragment;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.importer.login.model.User;
import at.billa.service.utils.VersionUtils;

import bg.billa.app.R;

import org.droidparts.util.L;

public class MainActivity extends ActivityTransparent {

	String[] permissions = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			"com.google.android.providers.gsf.permission.READ_GSERVICES"
	};


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean notification = intent.getBooleanExtra("notification", false);
		L.i("XXX:" + notification);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		L.i("XXX:mainActivityCreated");
        replaceContent(new HomeScreenFragment());

		// When the explanation dialog is shown, returning here also skips the status bar flags set
		// below.
		if (( (getPermissionCheck()) != PackageManager.PERMISSION_GRANTED )){
			if (shouldShowRequest()) return;
			// Request code 1 is the code that onRequestPermissionsResult handles.
			ActivityCompat.requestPermissions(this, permissions, 1);
		}

		if (VersionUtils.isKitkatOrNewer()) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			// From Marshmallow on, the flags are set again with LIGHT_STATUS_BAR added, which
			// draws dark status bar icons.
			if (VersionUtils.isMarshmallowOrNewer()) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}
	}

	/**
	 * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR is 0 only when every
	 * permission is granted. Example: granted, granted, denied gives 0 | 0 | -1 = -1.
	 */
	private int getPermissionCheck() {
		int permission = 0;
		for (String p : permissions) {
			permission |= ContextCompat.checkSelfPermission(this, p);
		}
		return permission;
	}

	/**
	 * Returns true only when an earlier refusal set the flag and Android reports that a rationale
	 * should be shown for coarse location. In that case it shows an OK/Cancel dialog whose OK asks
	 * again.
	 */
	private boolean shouldShowRequest() {
		SharedPreferences prefs = getSharedPreferences("UserData", MODE_PRIVATE);
		boolean shouldShowPreference = prefs.getBoolean("showPermissionsDialog", false);
		if (shouldShowPreference && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			showMessageOKCancel(getString(R.string.permissions_request_message),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(MainActivity.this, permissions, 1);
						}
					});
			return true;
		}
		return false;
	}

	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(R.string.OK, okListener)
				.setNegativeButton(R.string.cancel, null)
				.create()
				.show();
	}

	@Override
	public void onResume() {
		LoginHelper loginHelper = LoginHelper.getInstance(this);
		User user = loginHelper.getUser();

		TextView welcomeText = findViewById(R.id.welcomeTextView);

		// Whether the greeting shows depends on the display name, but the text uses the first
		// name, rendered as HTML from the string resource.
		if (user != null && user.getDisplayName() != null) {
			welcomeText.setVisibility(View.VISIBLE);
			welcomeText.setText(HtmlCompat.fromHtml(getString(R.string.homescreen_welcome_message, user.getFirstName()), HtmlCompat.FROM_HTML_MODE_LEGACY));
		} else {
			welcomeText.setVisibility(View.GONE);
		}
		super.onResume();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// Checks the live permission state rather than grantResults. If anything is still
				// missing, the flag is stored so the next launch goes through shouldShowRequest's
				// dialog.
				if (getPermissionCheck() != PackageManager.PERMISSION_GRANTED){
					SharedPreferences sharedPreferences = getSharedPreferences("UserData", MODE_PRIVATE);
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putBoolean("showPermissionsDialog", true);
					edit.apply();
				}
			}
		}
	}

	@Override
    public void setBackground(final Config config) {
        setBackground(config.getBackgroundHomeScreen());
    }
}
