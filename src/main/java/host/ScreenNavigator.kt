package host

/**
 * A screen that shows other screens in its own container.
 */
interface ScreenNavigator {
    fun openScreen(screen: String, title: String)
}
