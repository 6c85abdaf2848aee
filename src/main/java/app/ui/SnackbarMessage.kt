package app.ui

/** A message for the snackbar: [id] says which text, [action] runs when its action is tapped. */
data class SnackbarMessage(val id: Int, val action: () -> Unit)
