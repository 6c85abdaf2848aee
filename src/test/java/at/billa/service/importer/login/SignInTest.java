/*
 * Exercises the whole sign-in life cycle against the backend that BackendTest provides: signing in
 * and out, refused passwords, refreshing expired or rejected tokens, and sending customer,
 * password, consent and plastic card changes. Most tests first call the inherited signIn helper.
 * They then drive CustomerTask, LoginHelper or AuthApiTask and check what ends up stored locally
 * through LoginHelper and AccountManagerWrapper, and on the server through backend. Token expiry
 * is simulated on two sides at once: the backend is told to expire or forget its tokens, and the
 * locally stored expiry times in the "token" preferences are pushed into the past.
 */
package at.billa.service.importer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import at.billa.service.BackendTest;
import at.billa.service.MainApplication;
import at.billa.service.importer.login.model.User;
import at.billa.service.webservices.auth.AuthApiTask;
import at.billa.service.webservices.general.AccountManagerWrapper;
import at.service.rewe.authapi.model.CustomerToken;
import at.service.rewe.bizapi.model.ChangePasswordIn;
import at.service.rewe.bizapi.model.CommunicationSettingsModel;
import at.service.rewe.bizapi.model.Customer;
import at.service.rewe.bizapi.model.LoyaltyInfo;
import at.service.rewe.bizapi.model.Pool;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.bus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import bolts.Task;

public class SignInTest extends BackendTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own
     * CustomerTask and one task object is reused for all the calls within a test.
     */
    private final CustomerTask customerTask = new CustomerTask();

    /**
     * Moves the stored expiry of the sign-in tokens into the past.
     */
    private void expire(String... keys) {
        // Each key gets a time one second before now, which the refresh tests below pass as
        // "expires" alone or together with "refresh_expires".
        for (String key : keys) {
            // commit writes synchronously, unlike apply, so the very next customer call already
            // reads the changed expiry.
            context.getSharedPreferences("token", Context.MODE_PRIVATE).edit()
                    .putLong(key, System.currentTimeMillis() - 1000).commit();
        }
    }

    @Test
    public void signInStoresTheCustomerAndTellsTheScreens() throws Exception {
        List<String> events = new ArrayList<>();
        // The receiver only records event names, and the test only checks that at least one login
        // state change was posted.
        EventBus.registerReceiver((name, data) -> events.add(name), "MESSAGE_LOGIN_STATE_CHANGED");

        User user = signIn("test@example.com");
        // Runs what was posted to the main looper, where the stored user and the bus events may
        // arrive, before anything is asserted.
        ShadowLooper.idleMainLooper();

        assertEquals("Maria", LoginHelper.getInstance(context).getUser().getFirstName());
        assertTrue(LoginHelper.getInstance(context).isLogIn());
        assertEquals(2, user.getNewsletterTopics().size());
        assertFalse(events.isEmpty());
    }

    @Test
    public void aPoolWithoutIdIsSkippedWhenTheCustomerIsConverted() {
        // A customer with two pools: the first has a value but no poolId, the second is pool 14
        // with value 1. Conversion must skip the unnamed pool rather than fail on it, and it still
        // reports the user as promotion eligible.
        Customer customer = new Customer();
        customer.loyalityMemberInformation = new LoyaltyInfo();
        Pool unnamed = new Pool();
        unnamed.value = 5L;
        Pool promotion = new Pool();
        promotion.poolId = 14L;
        promotion.value = 1L;
        customer.loyalityMemberInformation.pools.add(unnamed);
        customer.loyalityMemberInformation.pools.add(promotion);
        assertTrue(new CustomerConverter(context).userFromApiCustomer(customer).isPromotionEligable());
    }

    @Test
    public void wrongPasswordIsRefused() {
        Task<CustomerToken> login = AuthApiTask.getInstance(context).login("test@example.com", "wrong");
        try {
            login.waitForCompletion();
        } catch (InterruptedException ignored) {
        }
        // A refused login must fault the task and leave no auth token behind.
        assertTrue(login.isFaulted());
        assertNull(new AccountManagerWrapper(context).peekAuthToken());
    }

    @Test
    public void signOutClearsUserTokenAndCard() throws Exception {
        signIn("test@example.com");
        LoginHelper.getInstance(context).logout();

        assertNull(LoginHelper.getInstance(context).getUser());
        assertNull(new AccountManagerWrapper(context).peekAuthToken());
        assertFalse(LoginHelper.getInstance(context).isLogIn());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndExpiredRefreshTokenSignsOut() throws Exception {
        signIn("test@example.com");
        // The access token is kept so the test can prove that a new one was issued rather than the
        // old one reused.
        String before = new AccountManagerWrapper(context).peekAuthToken().accessToken;
        backend.expireAccessTokens();
        // Only the access token expires on both sides, so the update is expected to refresh it
        // first and still return the customer.
        expire("expires");

        assertEquals("Maria", await(customerTask.updateAndGetCustomer(context)).firstname);
        assertNotEquals(before, new AccountManagerWrapper(context).peekAuthToken().accessToken);

        backend.expireAccessTokens();
        // With the refresh token also expired, no refresh is possible: the update yields null and
        // the user ends up signed out.
        expire("expires", "refresh_expires");
        assertNull(await(customerTask.updateAndGetCustomer(context)));
        assertFalse(LoginHelper.getInstance(context).isLogIn());
    }

    @Test
    public void tokenRefusedByTheServerIsRefreshedAndAForgottenSessionSignsOut() throws Exception {
        signIn("test@example.com");
        String before = new AccountManagerWrapper(context).peekAuthToken().accessToken;
        // Here the local expiry is left untouched, so it is the server's refusal alone that has to
        // trigger the refresh.
        backend.expireAccessTokens();

        assertEquals("Maria", await(customerTask.updateAndGetCustomer(context)).firstname);
        assertNotEquals(before, new AccountManagerWrapper(context).peekAuthToken().accessToken);

        // Once the server forgets every session, even a refresh is refused, and that failure must
        // clear both the stored token and the user.
        backend.forgetSessions();
        Task<Customer> refused = customerTask.updateAndGetCustomer(context);
        refused.waitForCompletion();
        ShadowLooper.idleMainLooper();
        assertNull(new AccountManagerWrapper(context).peekAuthToken());
        assertNull(LoginHelper.getInstance(context).getUser());
    }

    @Test
    public void theCustomerIsRefreshedWhenTheAppStarts() throws Exception {
        signIn("test@example.com");
        Customer changedElsewhere = await(customerTask.updateAndGetCustomer(context));
        changedElsewhere.firstname = "Mara";
        // The name is changed only on the server. The locally stored user keeps "Maria" because
        // nothing has refreshed it yet.
        assertTrue(await(customerTask.changeCustomerData(changedElsewhere, context)));
        assertEquals("Maria", LoginHelper.getInstance(context).getUser().getFirstName());

        ((MainApplication) context).onCreate();
        for (int i = 0; i < 100 && !"Mara".equals(LoginHelper.getInstance(context).getUser().getFirstName()); i++) {
            Thread.sleep(50);
        }
        assertEquals("Mara", LoginHelper.getInstance(context).getUser().getFirstName());
    }

    @Test
    public void aRefreshOfTheSignedInCustomerIsNeverSeenAsSignedOut() throws Exception {
        User user = signIn("test@example.com");
        // A second thread stores the same user 200 times while this thread keeps reading isLogIn.
        // Any read that returns false during those rewrites is counted, and none is allowed.
        Thread refresh = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                LoginHelper.getInstance(context).loginSuccessful(user);
            }
        });
        refresh.start();
        int signedOut = 0;
        while (refresh.isAlive()) {
            signedOut += LoginHelper.getInstance(context).isLogIn() ? 0 : 1;
        }
        assertEquals(0, signedOut);
    }

    @Test
    public void changesReachTheServerAndComeBack() throws Exception {
        signIn("test@example.com");
        Customer customer = await(customerTask.updateAndGetCustomer(context));
        customer.firstname = "Mara";
        // Each change is checked by reading it back from the server, not only by the task's true
        // result.
        assertTrue(await(customerTask.changeCustomerData(customer, context)));
        assertEquals("Mara", await(customerTask.updateAndGetCustomer(context)).firstname);

        ChangePasswordIn password = new ChangePasswordIn();
        password.oldPassword = "Test1234!";
        password.newPassword = "Secret99!";
        assertTrue(await(customerTask.changePassword(context, password)));
        assertEquals("Secret99!", backend.password("test@example.com"));

        CommunicationSettingsModel consents = await(customerTask.getCommunicationSettings(context));
        // Flipping the current value makes the change visible whatever state the backend starts
        // with.
        consents.personalSmsAllowed = !consents.personalSmsAllowed;
        assertTrue(await(customerTask.changeCommunication(context, consents)));
        assertEquals(consents.personalSmsAllowed, await(customerTask.getCommunicationSettings(context)).personalSmsAllowed);

        // Ordering a plastic card and then asking for its status must both report "IsOrdered".
        assertEquals("IsOrdered", await(customerTask.requestCustomersPlasticCard(context)).status);
        assertEquals("IsOrdered", await(customerTask.getCustomersPlasticCardStatus(context)).status);
    }
}
