package gg

import at.billa.service.importer.login.LoginHelper
import at.billa.service.importer.vtc.VtcDataEntityManager

/**
 * The count that a screen's badge shows: the signed-in member's new vouchers, none when signed out.
 */
class BadgeProvider(
    private val userRepository: LoginHelper,
    private val notificationRepository: VtcDataEntityManager,
) {
    fun count(): Int = if (userRepository.isLogIn) notificationRepository.newVoucherCount.toInt() else 0
}
