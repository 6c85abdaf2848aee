/*
 * Builds one of twelve kinds of object on each get(), chosen by index. Cases 0 to 10 pass the
 * values of three providers to a constructor or function, and any other index opens the categories
 * Room database from a Context and a Moshi. Each provider value is cast to the type its case
 * expects, so the providers must be passed in the order that case reads them.
 */
package di2

import android.app.Application
import android.content.Context

import androidx.room.Room

import com.onetrust.otpublishers.headless.Internal.Helper.c_2

import com.squareup.moshi.Moshi

import dagger.internal.Factory

import digital.riag.appsolution.shoppinglist.db.categories.CategoriesDb

import account.AccountManager

import analytics.AnalyticsTracker

import auth.BaseUrlProvider
import auth.CookieSessionInterceptor
import auth.CustomerApi
import auth.WebViewCookieRepo

import cache.ContentCache

import categories.CategoryApi
import categories.CategoryDao
import categories.CategoryMapper
import categories.CategoryRepository
import categories.CategorySorter

import common.ConsentRepository
import common.ResourceProvider

import content.ContentSource

import converters.CategoryTypeConverter

import customer.CustomerRepository
import customer.CustomerSettings

import database.DatabaseModule

import domain.CategoryUseCase

import interactor.ListInteractor

import javax.inject.Provider

import kotlinx.coroutines.CoroutineScope

import lists.ListRepository

import manager.ContentManager

import preferences.PreferencesStore

import profile.ProfileApi
import profile.ProfileRepository

import settings.ContentSettings

import sharing.ListShareManager

import store.StoreState

import userdata.UserDataRepository

import usecase.DeleteUserDataUseCase
import usecase.SessionUseCase

/**
 * Creates the instance selected by [index] from its providers. Index 11 builds the categories database.
 */
class ServiceFactory : Factory<Any> {

    /**
     * Fixed at construction; it selects the branch in get().
     */
    val index: Int

    // Third provider, or the database module for index 11.
    val module: Any

    /**
     * Gives the first argument for each case, and the Context for the database.
     */
    val provider: Provider<*>

    /**
     * Gives the second argument for each case, and the Moshi for the database converter.
     */
    val provider2: Provider<*>

    /**
     * For cases 0 to 10 the third provider is stored as module and cast back to Provider when
     * read; an index of 11 or more reaches the database branch, which never reads module.
     */
    constructor(provider: Provider<*>, provider2: Provider<*>, module: Provider<*>, index: Int) {
        this.index = index
        this.provider = provider
        this.provider2 = provider2
        this.module = module
    }

    constructor(
        module: DatabaseModule,
        provider: dagger.internal.Provider<*>,
        provider2: dagger.internal.Provider<*>
    ) {
        // The database branch uses only provider and provider2, so the DatabaseModule is kept but
        // is not read in get().
        index = 11
        this.module = module
        this.provider = provider
        this.provider2 = provider2
    }

    /**
     * A provider whose value has the wrong type makes get() throw ClassCastException. For example,
     * index 2 reads an AccountManager, a BaseUrlProvider and a WebViewCookieRepo and returns a new
     * CookieSessionInterceptor.
     */
    override fun get(): Any = when (index) {
        0 -> c_2(
            provider.get() as ConsentSettings,
            provider2.get() as ConsentRepository,
            (module as Provider<*>).get() as StoreState
        )
        1 -> CustomerRepository(
            provider.get() as CustomerApi,
            provider2.get() as CoroutineScope,
            (module as Provider<*>).get() as SessionUseCase
        )
        2 -> CookieSessionInterceptor(
            provider.get() as AccountManager,
            provider2.get() as BaseUrlProvider,
            (module as Provider<*>).get() as WebViewCookieRepo
        )
        3 -> DeleteUserDataUseCase(
            provider.get() as AccountManager,
            provider2.get() as WebViewCookieRepo,
            (module as Provider<*>).get() as UserDataRepository
        )
        4 -> SessionUseCase(
            provider.get() as AccountManager,
            provider2.get() as UserDataRepository,
            (module as Provider<*>).get() as PreferencesStore
        )
        5 -> ContentManager(
            provider.get() as ContentSource,
            provider2.get() as ContentCache,
            (module as Provider<*>).get() as ContentSettings
        )
        6 -> ProfileRepository(
            provider.get() as ProfileApi,
            provider2.get() as SessionUseCase,
            (module as Provider<*>).get() as UserDataRepository
        )
        7 -> ListInteractor(
            provider.get() as ListRepository,
            provider2.get() as AnalyticsTracker,
            (module as Provider<*>).get() as ResourceProvider
        )
        8 -> ListShareManager(
            provider.get() as ListRepository,
            provider2.get() as AnalyticsTracker,
            (module as Provider<*>).get() as Application
        )
        9 -> CategoryRepository(
            provider.get() as CategoryApi,
            provider2.get() as CategoryDao,
            (module as Provider<*>).get() as CategoryMapper
        )
        10 -> CategoryUseCase(
            provider.get() as CategoryRepository,
            provider2.get() as CustomerSettings,
            (module as Provider<*>).get() as CategorySorter
        )
        else -> {
            // Each call of this branch builds a new RoomDatabase instance on the Categories.db
            // file.
            val context = provider.get() as Context
            val moshi = provider2.get() as Moshi
            // addTypeConverter hands Room a ready-built CategoryTypeConverter that holds the
            // Moshi, instead of letting Room create one.
            Room.databaseBuilder(context, CategoriesDb::class.java, "Categories.db")
                .addTypeConverter(CategoryTypeConverter(moshi))
                .build()
        }
    }
}
