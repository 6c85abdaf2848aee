/*
 * Drives the login screen against the test backend. It covers a successful sign-in that goes on to
 * the screen named in ROUTE_ACTION, and input checks with a refused password. It also covers an
 * inactive member signed out with a dialog, and the register, activate and recover links whose
 * addresses come from the CMS. Each screen is opened through the router's inapp/login route, as
 * the app opens it. until polls the main looper while the network calls run on real background
 * threads.
 */
package at.billa.service.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import at.billa.service.BackendTest;
import at.billa.service.cms.getcmscontent.GetCmsContentTask;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.utils.RouterConfig;

import bg.billa.app.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.droidparts.bus.EventBus;
import org.droidparts.bus.EventReceiver;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class LoginActivityTest extends BackendTest {

    /**
     * Polls done up to 100 times, 50 ms apart, idling the main looper each time, so it waits about
     * 5 s at most. It then fails the test if done is still false.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds the activity from the intent the router started for inapp/login. A non-null
     * routeAction is added as ROUTE_ACTION, naming the screen to open after sign-in.
     */
    private LoginActivity open(String routeAction) {
        Application app = RuntimeEnvironment.getApplication();
        RouterConfig.getInstance().open(app, "inapp/login");
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (routeAction != null) intent.putExtra("ROUTE_ACTION", routeAction);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Fills in email and password and taps send, as a user would; it does not wait for the answer.
     */
    private static void signIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.activity_login_acet_email)).setText(email);
        ((EditText) login.findViewById(R.id.activity_login_acet_pw)).setText(password);
        login.findViewById(R.id.activity_login_tv_btn_send).performClick();
    }

    @Test
    public void memberSignsInAndGoesOnToTheAskedScreen() throws Exception {
        List<String> events = new ArrayList<>();
        EventReceiver<Object> receiver = (name, data) -> events.add(name);
        // The receiver is registered before sign-in so the login-state event is caught, and it is
        // unregistered once the screen has finished.
        EventBus.registerReceiver(receiver, "MESSAGE_LOGIN_STATE_CHANGED");
        LoginActivity login = open("inapp/account");
        signIn(login, "test@example.com", "Test1234!");
        // The screen finishes once sign-in has completed.
        until(login::isFinishing);
        EventBus.unregisterReceiver(receiver);

        // The stored user is the backend's customer for that email.
        assertEquals("Ivanova", LoginHelper.getInstance(login).getUser().getLastName());
        assertFalse(events.isEmpty());
        // Moves the clock on 300 ms so the screen named by ROUTE_ACTION has been started before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void inputIsCheckedAndAWrongPasswordIsRefused() throws Exception {
        LoginActivity login = open(null);
        // Both fields are checked before any request: an invalid address and an empty password
        // each set an error on their own field.
        signIn(login, "no-email", "");
        assertEquals(login.getString(R.string.login_missing_email), ((EditText) login.findViewById(R.id.activity_login_acet_email)).getError().toString());
        assertEquals(login.getString(R.string.login_missing_password), ((EditText) login.findViewById(R.id.activity_login_acet_pw)).getError().toString());

        signIn(login, "test@example.com", "wrong");
        TextView send = login.findViewById(R.id.activity_login_tv_btn_send);
        // Send is disabled while the request runs and enabled again after the refusal, so waiting
        // for both proves the wrong password was sent and answered.
        until(() -> !send.isEnabled());
        until(send::isEnabled);
        // A pause and an idle let anything still posted run, so the count proves exactly one error
        // toast.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.activity_login_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(LoginHelper.getInstance(login).getUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void inactiveMemberIsSignedOutWithADialog() throws Exception {
        LoginActivity login = open(null);
        signIn(login, "inactive@example.com", "Test1234!");
        // The dialog appears once the backend calls have finished, so wait for it.
        until(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.inactive_member_dialog_message), message.getText().toString());
        // The inactive member is not kept signed in.
        assertNull(LoginHelper.getInstance(login).getUser());

        // Dismissing the dialog closes the screen with RESULT_OK.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void linksOpenTheirWebPages() throws Exception {
        int[] buttons = {R.id.activity_login_tv_btn_register, R.id.activity_login_tv_btn_activate, R.id.activity_login_tv_btn_recover_pw};
        // before the CMS is read the links have no address: a tap opens an empty one
        LoginActivity before = open(null);
        for (int button : buttons) {
            before.findViewById(button).performClick();
            assertEquals("", shadowOf(before).getNextStartedActivity().getDataString());
        }

        // Reading the CMS home config stores the link addresses, and a screen opened after that
        // uses them.
        new GetCmsContentTask(RuntimeEnvironment.getApplication()).updateHomeScreenConfig().waitForCompletion();
        LoginActivity after = open(null);
        String[] pages = {"web/registration", "web/reference", "web/password-reset"};
        for (int i = 0; i < buttons.length; i++) {
            after.findViewById(buttons[i]).performClick();
            // Each link starts an ACTION_VIEW intent on its backend web page, in button order.
            Intent tab = shadowOf(after).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            assertEquals(backend.baseUrl() + pages[i], tab.getDataString());
        }

        // The forgot-password screen loads its page into its own WebView instead of starting an
        // intent.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        WebView web = forgot.findViewById(R.id.activity_forgot_password_wv);
        assertEquals(backend.baseUrl() + "web/forgot-password", shadowOf(web).getLastLoadedUrl());
    }
}
