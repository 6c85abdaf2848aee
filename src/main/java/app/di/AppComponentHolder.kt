package app.di

import android.content.Context
import app.AppModule
import di.ServiceLocator

/**
 * The app's component: its module of services and the service locator over it.
 */
class AppComponent(val appModule: AppModule) {
    val serviceLocator by lazy { ServiceLocator(appModule) }
}

/**
 * Holds the app's component. The application is the holder.
 */
interface AppComponentHolder {

    val appComponent: AppComponent

    companion object {
        fun from(context: Context): AppComponent =
            (context.applicationContext as AppComponentHolder).appComponent
    }
}
