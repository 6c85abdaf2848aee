package app.ui.shared

/**
 * The screen (tab and codename) that a badge's events are counted for.
 */
data class ScreenEvents(val tab: String, val codename: String) {
    companion object {
        fun of(tab: String, codename: String) = ScreenEvents(tab, codename)
    }
}
