/*
 * Exercises the plastic-card order form end to end. Most tests sign a customer in, open
 * PlasticCardOrderActivity through a Robolectric controller, and drive the form through the view
 * binding of the MelteRioFragment. They then check the views and the card status that the backend
 * stores. open() keeps the controller and activity in fields, so later lifecycle calls and back
 * presses act on the most recently opened screen, while a binding from an earlier open still
 * refers to that screen's views. Loading and ordering finish asynchronously, so each check first
 * waits through settle with a condition and a time limit.
 */
package melterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import at.billa.service.RunningAppTest;
import at.billa.service.activity.LoginActivity;
import at.billa.service.importer.login.CustomerTask;
import bg.billa.app.R;
import databinding.FragmentOrderPlasticCardBinding;
import digital.riag.appsolution.models.response.CountryDTO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The plastic-card order screen (MelteRioFragment in PlasticCardOrderActivity) against the stand-in. */
public class PlasticCardOrderTest extends RunningAppTest {

    /**
     * The Robolectric application, used for started-activity checks and string lookups.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by each open(), so pause, stop and restart reach the latest screen.
     */
    private ActivityController<PlasticCardOrderActivity> controller;
    private PlasticCardOrderActivity screen;

    /**
     * Requires the activity to have added the fragment under the tag MelteRioFragment by the end
     * of setup; otherwise getBinding is called on null.
     */
    private FragmentOrderPlasticCardBinding open() throws Exception {
        controller = Robolectric.buildActivity(PlasticCardOrderActivity.class).setup();
        screen = controller.get();
        FragmentOrderPlasticCardBinding binding = ((MelteRioFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("MelteRioFragment")).getBinding();
        // Loading can end in either the form or the status view; the wait does not tell which, so
        // callers check visibility themselves.
        settle(() -> binding.getLoading().getVisibility() != View.VISIBLE, 5000);
        return binding;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * The latest dialog of the run, cast so that its buttons and list view can be reached.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the second country of the country dialog, Romania. */
    private static void pickRomania(FragmentOrderPlasticCardBinding form) throws InterruptedException {
        form.getCountryEditText().performClick();
        // The dialog appears after the click, so its list is read only once a dialog exists.
        settle(() -> ShadowDialog.getLatestDialog() != null, 1000);
        // Position 1 is the second entry; the wait below confirms that the field then reads
        // Romania.
        shadowOf(dialog().getListView()).performItemClick(1);
        settle(() -> text(form.getCountryEditText()).equals("Romania"), 1000);
    }

    @Test
    public void memberOrdersTheCardToAChangedAddressInAnotherCountry() throws Exception {
        signIn("test@example.com");
        FragmentOrderPlasticCardBinding form = open();
        assertEquals(View.VISIBLE, form.getOrderView().getVisibility());
        assertEquals("Bulgaria", text(form.getCountryEditText()));
        assertFalse(text(form.getStreetEditText()).isEmpty());

        form.getStreetEditText().setText("ul. Pirotska 12");
        pickRomania(form);
        form.getSubmitBtn().performClick();
        // The ordered view replaces the form once the order call returns.
        settle(() -> form.isOrderedView().getVisibility() == View.VISIBLE, 5000);

        // The summary shows the edited street and the picked country rather than the prefilled
        // values.
        assertEquals("IsOrdered", backend.cardStatus("test@example.com"));
        assertEquals("ul. Pirotska 12", text(form.getStreetView().getValue()));
        assertEquals("Romania", text(form.getCountryView().getValue()));
        // Searches the texts of the whole window, since the success message need not be inside the
        // binding.
        assertTrue(texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.PlasticCardOrder_SuccessMessage)));
    }

    @Test
    public void anEmptyFieldDisablesTheOrder() throws Exception {
        signIn("test@example.com");
        FragmentOrderPlasticCardBinding form = open();
        // The button becomes enabled only after the prefilled address arrives, so the test waits
        // before it clears a field.
        settle(() -> form.getSubmitBtn().isEnabled(), 2000);
        assertTrue(form.getSubmitBtn().isEnabled());

        // Clearing the city alone is enough to disable ordering.
        form.getCityEditText().setText("");
        settle(() -> !form.getSubmitBtn().isEnabled(), 2000);
        assertFalse(form.getSubmitBtn().isEnabled());
    }

    @Test
    public void aCardThatCannotBeOrderedSaysSoAndASignedOutUserIsAskedToLogIn() throws Exception {
        // Opened without a sign-in, the fragment shows its status view, whose button starts
        // LoginActivity while the title stays the card-order title.
        FragmentOrderPlasticCardBinding signedOut = open();
        assertEquals(View.VISIBLE, signedOut.getStatusView().getVisibility());
        signedOut.getStatusView().findViewById(R.id.statusButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.account_order_card), screen.getTitle().toString());

        // The login screen covers this one: it reloads while stopped and comes back as opened fresh.
        controller.pause().stop();
        // The wait on the street field shows that signing in reloaded the stopped fragment before
        // it resumes.
        signIn("test@example.com");
        settle(() -> !text(signedOut.getStreetEditText()).isEmpty(), 5000);
        controller.restart().resume();
        settle(() -> signedOut.getSubmitBtn().isEnabled(), 2000);
        // After resume, the form replaces the status view and the country is again the default.
        assertEquals(View.VISIBLE, signedOut.getOrderView().getVisibility());
        assertEquals(View.GONE, signedOut.getStatusView().getVisibility());
        assertEquals("Bulgaria", text(signedOut.getCountryEditText()));
        assertTrue(signedOut.getSubmitBtn().isEnabled());
        signedOut.getSubmitBtn().performClick();
        settle(() -> signedOut.isOrderedView().getVisibility() == View.VISIBLE, 5000);
        assertEquals("Bulgaria", text(signedOut.getCountryView().getValue()));
        assertNull(await(new CustomerTask().requestCustomersPlasticCard(app)));
        assertEquals("IsOrdered", backend.cardStatus("test@example.com"));
        // A new open builds a second activity; the card is already ordered, so the form comes up
        // read-only.
        FragmentOrderPlasticCardBinding ordered = open();
        assertEquals(app.getString(R.string.PlasticCardOrder_CanNotBeOrdered_TopMessage), text(ordered.getInfoTop()));
        assertFalse(ordered.getStreetTextInputLayout().isEnabled());
    }

    @Test
    public void aBackendErrorShowsTheErrorStatusWhoseRetryLoadsAgainAndAFailedOrderOrARefusedAddressSaysSo() throws Exception {
        signIn("test@example.com");
        // The address on port 9 is set before open, so the first load fails and the status view
        // shows the offline title.
        System.setProperty("billa.backend.url", "http://127.0.0.1:9/");
        FragmentOrderPlasticCardBinding form = open();
        assertEquals(View.VISIBLE, form.getStatusView().getVisibility());
        assertEquals(app.getString(R.string.error_offline_title), text(form.getStatusView().findViewById(R.id.statusTitle)));

        // With the real URL back, the status button loads again and the form appears.
        System.setProperty("billa.backend.url", backend.baseUrl());
        form.getStatusView().findViewById(R.id.statusButton).performClick();
        settle(() -> form.getOrderView().getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, form.getOrderView().getVisibility());

        // This time only the submit call fails, so the error shows inline with the short offline
        // text and the form stays.
        System.setProperty("billa.backend.url", "http://127.0.0.1:9/");
        form.getSubmitBtn().performClick();
        settle(() -> form.getSubmitErrorTextView().getVisibility() == View.VISIBLE, 5000);
        assertEquals(app.getString(R.string.error_short_offline), text(form.getSubmitErrorTextView()));

        System.setProperty("billa.backend.url", backend.baseUrl());
        ((MelteRioFragment) screen.getSupportFragmentManager().findFragmentByTag("MelteRioFragment")).getViewModel()
                .setSelectedCountry(new CountryDTO("Atlantis", "ATL"));
        form.getSubmitBtn().performClick();
        settle(() -> text(form.getSubmitErrorTextView()).equals(app.getString(R.string.error_short_unknown)), 5000);
        assertEquals(app.getString(R.string.error_short_unknown), text(form.getSubmitErrorTextView()));
        assertEquals("CanBeOrdered", backend.cardStatus("test@example.com"));
    }

    @Test
    public void backWithUnsavedEditsAsksToDiscard() throws Exception {
        signIn("test@example.com");
        FragmentOrderPlasticCardBinding form = open();
        form.getStreetEditText().setText("ul. Pirotska 12");

        // With an unsaved edit, back opens a confirmation dialog instead of finishing.
        screen.getOnBackPressedDispatcher().onBackPressed();
        // The positive button keeps the form open; the negative button below discards the edit and
        // finishes.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition never holds, so this call only waits out its limit before the check.
        settle(() -> false, 200);
        assertFalse(screen.isFinishing());

        screen.getOnBackPressedDispatcher().onBackPressed();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(() -> false, 200);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backWithoutEditsLeavesAtOnceAlsoSignedOutAndAfterTheFormIsGone() throws Exception {
        // Signed out and with no edits, back finishes the activity at once without a dialog.
        open();
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(screen.isFinishing());

        open();
        // A synchronous removal leaves no fragment to ask, and back still finishes the activity.
        screen.getSupportFragmentManager().beginTransaction()
                .remove(screen.getSupportFragmentManager().findFragmentByTag("MelteRioFragment")).commitNow();
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSupportNumberOpensTheDialerAndTheEditsStayOnComingBack() throws Exception {
        signIn("test@example.com");
        FragmentOrderPlasticCardBinding form = open();
        form.getStreetEditText().setText("ul. Pirotska 12");
        pickRomania(form);
        form.getCallCustomerSupportLayout().performClick();

        // Robolectric records the dial intent instead of launching a dialer; its URI is tel:
        // followed by the support-number string.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + app.getString(R.string.PlasticCardOrder_CustomerSupportNumber), dial.getDataString());
        // Stopping and restarting the same activity keeps the fragment, so the edited street and
        // picked country must survive without a reload over them.
        controller.pause().stop();
        controller.restart().resume();
        settle(() -> false, 500);
        assertEquals("ul. Pirotska 12", text(form.getStreetEditText()));
        assertEquals("Romania", text(form.getCountryEditText()));
    }
}
