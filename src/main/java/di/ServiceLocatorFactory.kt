package di

import android.content.Context

/**
 * The one service locator, which the application holds.
 */
object ServiceLocatorFactory {
    fun get(context: Context): Any = app.di.AppComponentHolder.from(context).serviceLocator
}
