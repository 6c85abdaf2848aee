package melterio

import infoview.InfoView

/**
 * A state where the user is logged out.
 */
data class LoggedOut(
    val infoView: InfoView?
) : State()
