package navigation

import cart.CartManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import org.droidparts.bus.EventBus
import org.droidparts.bus.EventReceiver

/**
 * The counts on the tabs: the cart's open items, following the shopping list's changes, and the
 * member's new vouchers, counted anew when collected and whenever the sign-in or the club's
 * vouchers change.
 */
class BadgeProvider(private val cartManager: CartManager, private val badgeRepository: gg.BadgeProvider) {

    fun cartCount(): Flow<Int> = cartManager.itemCounts()

    fun voucherCount(): Flow<Int> = callbackFlow {
        trySend(badgeRepository.count())
        val receiver = EventReceiver<Any> { _, _ -> trySend(badgeRepository.count()) }
        EventBus.registerReceiver(receiver, "MESSAGE_LOGIN_STATE_CHANGED", "IMPORT_VOUCHER_DONE")
        awaitClose { EventBus.unregisterReceiver(receiver) }
    }
}
