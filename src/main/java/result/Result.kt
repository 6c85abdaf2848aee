/*
 * An outcome that holds either a value or an app error.
 */
package result

import errors.AppError

sealed class Result<out T>

data class Success<T>(val value: T) : Result<T>()

data class Failure(val error: AppError) : Result<Nothing>()
