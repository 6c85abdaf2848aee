package at.billa.service;

import android.content.Context;

import at.billa.service.importer.login.CustomerTask;
import at.billa.service.importer.login.model.User;
import at.billa.service.webservices.auth.AuthApiTask;
import at.billa.service.webservices.general.AccountManagerWrapper;
import at.service.rewe.authapi.model.CustomerToken;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import bolts.Task;
import standin.BackendServer;

/**
 * Base of the tests that run the app against the backend stand-in, which each test starts anew
 * on a free port; the app finds it through its setting billa.backend.url.
 */
public abstract class BackendTest extends AppTest {

    protected static BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("billa.backend.url", backend.baseUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Signs the account in as LoginActivity does: its tokens, then the customer.
     */
    protected static User signIn(String email) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CustomerToken token = await(AuthApiTask.getInstance(context).login(email, "Test1234!"));
        new AccountManagerWrapper(context).saveToken(token);
        return new CustomerTask().updateCustomer(context, email);
    }

    /**
     * The task's result, once it ended; UI work it posted has run.
     */
    protected static <T> T await(Task<T> task) throws Exception {
        // The main looper keeps running meanwhile: the task may go on on the UI thread.
        for (int i = 0; i < 600 && !task.isCompleted(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        if (task.isFaulted()) {
            throw task.getError();
        }
        return task.getResult();
    }
}
