package app.di

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.AppModule
import app.shoppinglist.ui.ShoppingListViewModel
import di.ServiceLocator
import javax.inject.Provider

/**
 * The app's component: its module of services and the service locator over it.
 */
class AppComponent(val appModule: AppModule) {
    val serviceLocator by lazy { ServiceLocator(appModule) }

    /** Builds the shopping list's view model over the module's list. */
    val viewModelFactoryProvider = Provider<ViewModelProvider.Factory> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ShoppingListViewModel(appModule.shoppingListRepository(), appModule.shoppingListConfigRepository()) as T
        }
    }
}

/**
 * Holds the app's component. The application is the holder.
 */
interface AppComponentHolder {

    val appComponent: AppComponent

    companion object {
        fun from(context: Context): AppComponent =
            (context.applicationContext as AppComponentHolder).appComponent

        fun get(activity: Activity): AppComponent = from(activity)
    }
}
