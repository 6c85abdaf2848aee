/*
 * Drives AccountActivity through Robolectric against the test backend. startSignedIn imports
 * countries, logs in, stores the token, loads the customer and opens the screen from the intent
 * that the router starts; openSignedIn then completes the lifecycle and waits for the data to
 * appear. The view helpers all read from the account field, so they can only be used after a
 * sign-in. Results from the backend arrive asynchronously and are awaited with until, and the
 * backend field is used to check what the server stored.
 */
package at.billa.service.fragment;

import static at.billa.service.activity.LoginActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import at.billa.service.BackendTest;
import at.billa.service.activity.AccountActivity;
import at.billa.service.activity.LoginActivity;
import at.billa.service.config.Config;
import at.billa.service.importer.login.CustomerTask;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.importer.vtc.task.VtcImportTask;
import at.billa.service.utils.RouterConfig;
import at.billa.service.view.InfoBottomDialogFragment;
import at.billa.service.webservices.auth.AuthApiTask;
import at.billa.service.webservices.general.AccountManagerWrapper;
import at.service.rewe.authapi.model.CustomerToken;
import at.service.rewe.bizapi.model.Customer;

import bg.billa.app.R;

import bolts.Task;


import java.net.ServerSocket;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class AccountFragmentTest extends BackendTest {

    /**
     * The email of the default signed-in test account.
     */
    private static final String MARIA = "test@example.com";
    private AccountActivity account;

    /** Signs in as LoginActivity does (after the home screen imported the countries) and opens inapp/account. */
    private void openSignedIn(String email) throws Exception {
        // Waits for the email field to be filled and for three consent rows, matching the three
        // consent items from the CMS.
        startSignedIn(email).postCreate(null).resume().visible();
        until(() -> text(R.id.account_edit_email).equals(email) && rows().getChildCount() == 3);
    }

    /** Signs in and starts the account screen, not yet resumed. */
    private ActivityController<AccountActivity> startSignedIn(String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new VtcImportTask(app).updateCountries();
        until(() -> !new Config(app).getCountries().isEmpty());
        // The password must match the one the backend holds for the account.
        Task<CustomerToken> login = AuthApiTask.getInstance(app).login(email, "Test1234!");
        login.waitForCompletion();
        new AccountManagerWrapper(app).saveToken(login.getResult());
        new CustomerTask().updateCustomer(app, email);
        // Routing starts an activity. The test takes that started intent, so the screen is built
        // exactly as the router launches it.
        RouterConfig.getInstance().open(app, "inapp/account");
        // The screen is only created and started here, which lets a caller change the backend
        // before resume.
        ActivityController<AccountActivity> started = Robolectric.buildActivity(AccountActivity.class, shadowOf(app).getNextStartedActivity()).create().start();
        account = started.get();
        return started;
    }

    private void type(int id, String value) {
        ((EditText) account.findViewById(id)).setText(value);
    }

    private void click(int id) {
        account.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    private LinearLayout rows() {
        return account.findViewById(R.id.communication_settings_container);
    }

    /**
     * Finds the consent checkbox whose text equals the label, and fails with the label when no row
     * matches.
     */
    private CheckBox consent(String label) {
        for (int i = 0; i < rows().getChildCount(); i++) {
            CheckBox box = rows().getChildAt(i).findViewById(R.id.consentCheckBox);
            if (box.getText().toString().equals(label)) return box;
        }
        throw new AssertionError(label);
    }

    /**
     * The pages used here are 0 for the overview, 1 for user data, 3 for communication and 4 for
     * the card order form.
     */
    private int page() {
        return ((ViewFlipper) account.findViewById(R.id.fragment_account_viewflipper)).getDisplayedChild();
    }

    @Test
    public void memberSeesAndSavesPersonalDataAndPassword() throws Exception {
        openSignedIn(MARIA);
        assertEquals("Maria Ivanova", text(R.id.settings_tv_username));
        assertEquals("ul. Graf Ignatiev 12\n1000 Sofia", text(R.id.settings_tv_address));
        assertEquals("Ms", text(R.id.account_edit_salutation));
        assertEquals("+359888123456", text(R.id.account_edit_phone));

        click(R.id.settings_btn_link_userdata);
        // The user data form is page 1, and back returns to page 0 without finishing the activity.
        assertEquals(1, page());
        type(R.id.account_edit_firstname, "Mariya");
        click(R.id.account_edit_save);
        // Waits until the backend stores the edited first name.
        until(() -> "Mariya".equals(backend.firstname(MARIA)));
        account.onBackPressed();
        assertEquals(0, page());
        assertFalse(account.isFinishing());

        click(R.id.settings_btn_change_pw);
        type(R.id.account_edit_pw_old, "Test1234!");
        type(R.id.account_edit_pw_new, "New5678!");
        type(R.id.account_edit_pw_new_confirm, "New5678!");
        click(R.id.account_edit_save_pw);
        // The general OK toast marks a successful password change; after it the backend holds the
        // new password.
        until(() -> account.getString(R.string.general_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("New5678!", backend.password(MARIA));
    }

    @Test
    public void consentsShowTheirValuesAndAreSaved() throws Exception {
        openSignedIn(MARIA);
        // Waits for the consent values to load before reading the unchecked boxes.
        until(() -> consent("Personalised experience").isChecked());
        assertFalse(consent("Personal offers").isChecked());
        assertFalse(consent("Shop news").isChecked());

        click(R.id.settings_btn_communication);
        assertEquals(3, page());
        // Ticks Personal offers and unticks Personalised experience.
        consent("Personal offers").performClick();
        consent("Personalised experience").performClick();
        click(R.id.account_edit_save_communication);
        // Personal offers is expected to set both the SMS and e-mail flags, unticking Personalised
        // experience clears profilingAllowed, and nonPersonalEmailAllowed is expected to stay
        // true.
        until(() -> backend.communicationSettings(MARIA).get("personalSmsAllowed"));
        assertTrue(backend.communicationSettings(MARIA).get("personalEmailAllowed"));
        assertFalse(backend.communicationSettings(MARIA).get("profilingAllowed"));
        assertTrue(backend.communicationSettings(MARIA).get("nonPersonalEmailAllowed"));

        ((View) consent("Shop news").getParent()).findViewById(R.id.infoButton).performClick();
        // Idling the main looper lets the info dialog fragment be added before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        InfoBottomDialogFragment info = (InfoBottomDialogFragment) account.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof InfoBottomDialogFragment).findFirst().get();
        assertEquals("News about the Shop and the club for everyone, by e-mail, post and text message.",
                ((TextView) info.requireView().findViewById(R.id.infosTV)).getText().toString().trim());
    }

    @Test
    public void memberWithoutBirthDatePicksOneAndOrdersThePlasticCard() throws Exception {
        // This account starts without a birth date.
        openSignedIn("newcard@example.com");
        click(R.id.account_edit_birthdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 2 picks March.
        picker.updateDate(1990, 2, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field shows the chosen date in the default locale's medium format.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new GregorianCalendar(1990, 2, 4).getTime()), text(R.id.account_edit_birthdate));

        // The hidden disabled-info hint is taken as the sign that the order button is ready.
        until(() -> account.findViewById(R.id.accountButtonDisabledInfo).getVisibility() == View.GONE);
        click(R.id.settings_btn_orderCard);
        // The order form opens as page 4, prefilled with the stored street.
        assertEquals(4, page());
        assertEquals("bul. Slivnitsa 5", text(R.id.order_edit_street));
        type(R.id.order_edit_street, "bul. Slivnitsa 7");
        click(R.id.order_edit_save);
        // Waits for a new dialog, the confirmation, not the date picker that is still the latest.
        until(() -> ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(account.getString(R.string.card_ordering_your_card_will_be_sent), message.getText().toString());
        assertEquals("IsOrdered", backend.cardStatus("newcard@example.com"));
        assertEquals(0, page());
        // The locally stored user is expected to pick up the edited street.
        until(() -> "bul. Slivnitsa 7".equals(LoginHelper.getInstance(account).getUser().getStreet()));
    }

    @Test
    public void theOrderCardButtonWaitsForTheCardStatus() throws Exception {
        ActivityController<AccountActivity> started = startSignedIn("newcard@example.com");
        // Port 0 binds a free port, and the socket never answers, so the card status request set
        // up by the property cannot complete.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("billa.backend.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            // Resuming after the URL change makes the screen load from the silent socket, so the
            // order button stays on page 0.
            started.postCreate(null).resume().visible();
            click(R.id.settings_btn_orderCard);
            assertEquals(0, page());
        }
    }

    @Test
    public void aCustomerWithoutAddressOrGenderKeepsBothWhenTheFormIsSaved() throws Exception {
        openSignedIn(MARIA);
        Customer customer = new Customer();
        // An empty address list and no gender stand for a customer without either.
        customer.billingAddresses = new ArrayList<>();
        ChangeUserData form = new ChangeUserData(account.findViewById(R.id.fragment_account_viewflipper));
        form.showUserData(customer);
        assertEquals("", text(R.id.account_edit_salutation));
        Customer saved = form.collectUserData();
        // Saving such a form must leave gender null and add no address.
        assertNull(saved.gender);
        assertTrue(saved.billingAddresses.isEmpty());
    }

    @Test
    public void helpDialogsPickersAndSignOut() throws Exception {
        openSignedIn(MARIA);
        click(R.id.contact_btn_phone);
        Intent call = shadowOf(account).getNextStartedActivity();
        // The phone button starts an intent whose data is a tel: URI built from the number on the
        // button.
        assertEquals("tel:" + text(R.id.contact_btn_phone), call.getDataString());

        click(R.id.birthdate_help_text);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        String helpText = ((TextView) help.findViewById(R.id.birthdate_info_textview)).getText().toString();
        assertTrue(helpText.endsWith(" " + text(R.id.contact_btn_phone)));
        // The number must appear exactly once in the help text: its first and last index are
        // equal.
        assertEquals(helpText.indexOf(text(R.id.contact_btn_phone)), helpText.lastIndexOf(text(R.id.contact_btn_phone)));
        // The positive button dials the same number that the phone button called.
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(call.getData(), dial.getData());

        click(R.id.account_edit_salutation);
        AlertDialog salutations = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first salutation in the list is Mr.
        shadowOf(salutations.getListView()).performItemClick(0);
        assertEquals("Mr", text(R.id.account_edit_salutation));

        // Clicks again until the card status has loaded and the order form opens.
        until(() -> {
            click(R.id.settings_btn_orderCard);
            return page() == 4;
        });
        // The first logout click signs out and hides the password section; a second click opens
        // LoginActivity.
        click(R.id.settings_btn_logout);
        assertNull(LoginHelper.getInstance(account).getUser());
        assertEquals(account.getString(R.string.account_not_logged_in_label), text(R.id.settings_tv_username));
        assertEquals(View.GONE, account.findViewById(R.id.settings_layout_change_pw).getVisibility());
        click(R.id.settings_btn_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }
}
