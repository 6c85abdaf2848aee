package di

import android.content.Context

/**
 * The app's component holder and module under the names the start-up code uses.
 */
typealias AppComponentHolder = app.di.AppComponentHolder
typealias AppModule = app.AppModule

object AppComponents {
    fun from(context: Context): AppModule = app.di.AppComponentHolder.from(context).appModule
}
