package melterio

import com.google.android.material.snackbar.Snackbar

/**
 * One-off things the order screen's view model tells the screen.
 */
sealed class Event

data class FieldsEnabled(val state: Boolean) : Event()

object OrderPlaced : Event()

enum class VisibilityState { SHOWN }

/**
 * Leaves the screen when the success message goes away.
 */
class OrderPlacedSnackbarCallback(private val fragment: MelteRioFragment) : Snackbar.Callback() {
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        fragment.finishActivity()
    }
}
