/*
 * Loads stored vouchers off the main thread and groups them into titled sections for display.
 * Personal vouchers (type 1) are put in first, with promotional general vouchers placed at their
 * front unless the logged-in user is not eligible. The other general vouchers (type 0) are grouped
 * by the text before the first colon in their campaign text, and those without a colon go into a
 * general section added after the named ones. Every section is then sorted by expiry date and
 * campaign text.
 */
package at.billa.service.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import at.billa.service.importer.login.LoginHelper;
import at.billa.service.importer.login.model.User;
import at.billa.service.importer.vtc.VtcDataEntityManager;
import at.billa.service.importer.vtc.model.Voucher;
import at.billa.service.utils.IndexedLinkedHashMap;
import at.billa.service.utils.IndexedMap;
import at.billa.service.utils.list.ComparisonChain;

import bg.billa.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class VoucherSectionsLoader extends AsyncTaskLoader<IndexedMap<String, List<Voucher>>> {

    private VtcDataEntityManager dataEntityManager;

    public VoucherSectionsLoader(final Context context) {
        super(context);
        dataEntityManager = new VtcDataEntityManager(context);
    }

    /**
     * Builds a new list of the promotion vouchers and leaves the input list unchanged.
     */
    private List<Voucher> extractFrom(final List<Voucher> list) {
        List<Voucher> result = new ArrayList<>();
        for (Voucher elem : list) {
            if (elem.isPromotion()) {
                result.add(elem);
            }
        }

        return result;
    }

    @Override
    public IndexedMap<String, List<Voucher>> loadInBackground() {
        final List<Voucher> personalVoucher = dataEntityManager.getVouchers(1);
        final List<Voucher> generalVoucher = dataEntityManager.getVouchers(0);

        List<Voucher> promotionList = extractFrom(generalVoucher);
        // Uses Voucher equality to take the promotions out of the general list, so they are not
        // also placed in a section below.
        generalVoucher.removeAll(promotionList);

        final List<Voucher> noSections = new ArrayList<>();
        IndexedLinkedHashMap<String, List<Voucher>> indexedMap = new IndexedLinkedHashMap<>();

        if (!promotionList.isEmpty()) {
            // The same list object is put in the map just below, so the removal further down still
            // changes the stored personal section.
            personalVoucher.addAll(0, promotionList);
        }
        indexedMap.put(getContext().getString(R.string.voucher_list_header_personal), personalVoucher);

        if (!promotionList.isEmpty()) {
            User user = LoginHelper.getInstance(getContext()).getUser();
            // A null user keeps the promotions. Only a known user who is not eligible has them
            // removed.
            if (user != null && !user.isPromotionEligable()) {
                personalVoucher.removeAll(promotionList);
            }
        }

        for (final Voucher voucher : generalVoucher) {
            final String section = getSection(voucher);
            if (section == null) {
                noSections.add(voucher);
            } else {
                // Sections are created in the order their first voucher appears.
                if (!indexedMap.containsKey(section)) {
                    indexedMap.put(section, new ArrayList<>());
                }
                indexedMap.get(section).add(voucher);
            }
        }

        // no section voucher
        if (!noSections.isEmpty()) {
            indexedMap.put(getContext().getString(R.string.voucher_list_header_general), noSections);
        }

        // sort vouchers in every section with implemented VoucherComparator
        for (final Map.Entry<String, List<Voucher>> entry : indexedMap.entrySet()) {
            // Sorts each section's list in place, so the lists held by the map come back ordered.
            Collections.sort(entry.getValue(), new VoucherComparator());
        }
        return indexedMap;
    }

    private String getSection(final Voucher voucher) {
        final String text = voucher.getCampaignText();
        // For example, "Bonus: 10% off" gives section "Bonus", and "Sale" gives null, so that
        // voucher goes into the general section.
        return text.contains(":") ? text.substring(0, text.indexOf(":")) : null;
    }

    /**
     * Sorting by date, then by campaign text, using ComparisonChain.
     */
    private class VoucherComparator implements Comparator<Voucher> {

        @Override
        public int compare(final Voucher lhs, final Voucher rhs) {
            int compareResult = -1;

            if (lhs != null && rhs != null) {
                // Orders by validUntil, then by campaign text when dates are equal; a missing text
                // counts as empty and comes first.
                compareResult = ComparisonChain.start().compare(lhs.getValidUntil(), rhs.getValidUntil())
                        .compare(Objects.toString(lhs.getCampaignText(), ""), Objects.toString(rhs.getCampaignText(), "")).result();
            }
            return compareResult;
        }
    }
}
