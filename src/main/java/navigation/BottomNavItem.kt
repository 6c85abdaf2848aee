package navigation

import bg.billa.app.R
import kotlinx.coroutines.flow.Flow

/**
 * A tab of the tabbed main screen: its id (also its title's config key), title, tracking name and
 * badge.
 */
open class BottomNavItem(
    val id: String,
    private val title: Int,
    private val screenName: String,
    private val badge: ((BadgeProvider) -> Flow<Int>)? = null,
) {
    fun configString() = id

    fun titleRes(): Int? = title

    fun badgeFor(badgeProvider: BadgeProvider): Flow<Int>? = badge?.invoke(badgeProvider)

    fun isBadgeEnabled() = badge != null

    fun screenName(): String? = screenName

    fun screenClass(): String? = id
}

object HomeNavItem : BottomNavItem("home", R.string.app_name, "home")
