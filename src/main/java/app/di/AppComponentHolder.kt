package app.di

import android.content.Context
import app.AppModule

/**
 * The app's component: its module of services.
 */
class AppComponent(val appModule: AppModule)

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
