/*
 * Checks that removing invalid vouchers edits the given list in place and keeps only the entries
 * that carry a campaign id.
 */
package at.billa.service.utils;

import static org.junit.Assert.assertEquals;

import at.billa.service.importer.vtc.model.Voucher;

import java.util.ArrayList;

import org.junit.Test;

public class VoucherValidatorTest {

    @Test
    public void vouchersWithoutCampaignIdAreDropped() {
        Voucher valid = new Voucher();
        valid.setCampaignId("4711");
        ArrayList<Voucher> vouchers = new ArrayList<>();
        // A fresh Voucher has no campaign id set, so this first entry is the one expected to go.
        vouchers.add(new Voucher());
        vouchers.add(valid);

        VoucherValidatorKt.removeInvalidVouchers(vouchers);

        assertEquals(1, vouchers.size());
        assertEquals("4711", vouchers.get(0).getCampaignId());
    }
}
