package logging

import timber.log.Timber

/**
 * The other-version code's logger: writes through the app's Timber (and so reaches Crashlytics).
 */
object AppLogger {

    val instance: AppLogger get() = this

    fun error(t: Throwable) = Timber.e(t)

    fun error(message: String) = Timber.e(message)

    fun warn(t: Throwable) = Timber.w(t)

    fun info(message: String) = Timber.i(message)

    fun logException(t: Throwable, message: String) = Timber.e(t, message)

    fun log(t: Throwable, message: String) = Timber.w(t, message)
}
