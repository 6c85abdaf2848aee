package melterio

/**
 * What the plastic-card order screen shows: loading, submitting, or one of the states in the
 * files beside this one.
 */
sealed class State

object Loading : State()

object Submitting : State()
