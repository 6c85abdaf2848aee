/*
 * Tests the club data import for a signed-in customer: savings, vouchers, cards, the country list
 * and the permanent rounding setting. Each test signs in through the inherited helper where needed
 * and reads the results back through VtcDataEntityManager, Config or the backend.
 */
package at.billa.service.importer.vtc.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import at.billa.service.BackendTest;
import at.billa.service.config.Config;
import at.billa.service.importer.vtc.VtcDataEntityManager;
import at.billa.service.importer.vtc.model.Voucher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class VtcImportTaskTest extends BackendTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clubImportStoresTheCustomersClubData() throws Exception {
        signIn("test@example.com");
        // Both arguments are passed as null here.
        await(new VtcImportTask(context).updateAllVtcData(null, null));

        VtcDataEntityManager data = new VtcDataEntityManager(context);
        assertEquals("4250", data.getSavingsData().getSavings());
        assertEquals(2, data.getVouchers(1).size());
        List<String> general = new ArrayList<>();
        for (Voucher voucher : data.getVouchers(0)) {
            general.add(voucher.getCampaignId());
        }
        assertTrue(general.contains("700101"));
        // Voucher 700103 must not be among the vouchers of index 0, although 700101 is.
        assertFalse("voucher of a pool the customer has", general.contains("700103"));
        assertEquals(1, data.getCardData().size());

        // Port 9 on the loopback address gives no answer, so the second import cannot reach the
        // server. The stored vouchers must survive that failure with the same count.
        System.setProperty("billa.backend.url", "http://127.0.0.1:9/"); // no network
        await(new VtcImportTask(context).updateAllVtcData(null, null));
        assertEquals(general.size(), data.getVouchers(0).size());
    }

    @Test
    public void countriesAreImported() throws Exception {
        // The countries call returns nothing to wait on. The loop polls for up to 50 × 100 ms and
        // idles the main looper each round so that work posted there can finish.
        new VtcImportTask(context).updateCountries();
        for (int i = 0; i < 50 && new Config(context).getCountries().isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("BG", new Config(context).getCountries().get(0).getCountryCode());
    }

    @Test
    public void permanentRoundingReachesTheServer() throws Exception {
        signIn("test@example.com");
        assertTrue(await(new VtcImportTask(context).changePermanentRounderState(true)));
        // The task's true result is not enough: the backend itself must report permanent rounding
        // for the customer.
        assertTrue(backend.isPermanentRounding("test@example.com"));
    }
}
