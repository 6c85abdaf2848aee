/*
 * Opens the inherited voucher pager at a chosen voucher. The position argument is cleared before
 * the base view is built. Once the base loader delivers the vouchers, the one whose campaign id
 * matches ARG_VOUCHER is looked up and selected.
 */
package cj

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import at.billa.service.fragment.vtc.VtcVoucherDetailsFragment
import at.billa.service.importer.vtc.model.Voucher
import at.billa.service.utils.IndexedMap
import at.billa.service.view.ViewPagerNavigatorView
import bg.billa.app.R

/**
 * The club's voucher pages (VtcVoucherDetailsFragment), opened at the voucher in ARG_VOUCHER
 * instead of at a position.
 */
class VoucherDetailFragment : VtcVoucherDetailsFragment() {

    /**
     * Stops later loads from moving the pager back after the first successful selection.
     */
    private var voucherShown = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // No position: the pages open at the voucher once they are loaded.
        requireArguments().putInt("VOUCHER_POSITION", -1)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onLoadFinished(data: IndexedMap<String, List<Voucher>>) {
        super.onLoadFinished(data)
        // Flattening counts the index across all groups in the map's order.
        val vouchers = data.values.flatten()
        val voucher = requireArguments().getParcelable<Voucher>("ARG_VOUCHER")
        // A missing argument or an unmatched campaign gives -1, and the pager stays where the base
        // put it.
        val position = vouchers.indexOfFirst { it.campaignId == voucher?.campaignId }
        if (!voucherShown && position >= 0) {
            val pager = requireView().findViewById<ViewPager>(R.id.vouchers_view_pager)
            pager.currentItem = position
            requireView().findViewById<ViewPagerNavigatorView>(R.id.viewpager_navigator).setViewPager(pager, vouchers.size, position)
            voucherShown = true
        }
    }
}
