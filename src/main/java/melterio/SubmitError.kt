package melterio

import errors.AppError

/**
 * Represents the state in which an error has occurred during the submit.
 */
data class SubmitError(
    val networkException: AppError
) : State()
