package errors

/**
 * A failed call of the backend.
 */
open class AppError(message: String?, cause: Throwable? = null) : Exception(message, cause)

/**
 * The backend could not be reached (offline).
 */
class Cancelled(cause: Throwable) : AppError("offline", cause)
