package at.billa.service.utils

import at.billa.service.importer.vtc.model.Voucher

private val dateFormats = listOf("M/d/yyyy H:mm:ss a", "dd.MM.yy HH:mm:ss ZZZZZ", "dd.MM.yyyy HH:mm:ss")

fun removeInvalidVouchers(voucherList: ArrayList<Voucher>) {
    // Edits the list in place, dropping every voucher without a campaign id.
    voucherList.removeAll { v: Voucher ->
        v.campaignId == null
    }
}

// Date ranges are currently not checked; every voucher counts as valid.
fun dateRangeIsValid(v: Voucher): Boolean {
    return true
}
