package melterio

import errors.AppError

/**
 * Represents the state in which an error has occurred, e.g. an exception.
 */
data class Error(
    val networkException: AppError
) : State()
