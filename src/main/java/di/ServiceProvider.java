/*
 * Serves module values by an integer kind: get switches on kind, reads one field, provider or
 * factory method of the AppModule, passes the value through Dagger's checkNotNullFromProvides,
 * which throws NullPointerException on null, and returns it as Object. Several kinds share a
 * branch, and any kind not listed falls through to the storage-repository branch. The four typed
 * provide methods have identical switch arms, so their result never depends on kind. Nothing is
 * cached here, so each call reads the module again.
 */
package di;

import android.app.Application;
import android.content.Context;

import com.squareup.moshi.Moshi;

import app.AppModule;

import controller.AppController;

import data.DataSource;
import data.SessionDataStore;

import dispatch.DispatcherProvider;

import flow.FlowCoordinator;

import network.ApiClient;

import prefs.PreferencesManager;

import repository.Repository;

import resource.ResourceProvider;

import storage.StorageCache;
import storage.StorageConfig;
import storage.StorageRepository;
import storage.StorageService;

import store.StoreState;

import dagger.internal.Preconditions;

import wrapper.ApplicationWrapper;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

/**
 * ServiceLocator creates instances for kinds 0 to 6 and wraps some of them in DoubleCheck, which
 * is where caching happens; a bare instance re-reads the module on every get.
 */
public final class ServiceProvider implements Provider<Object> {

    /**
     * Fixed at construction and used only to pick a branch; values 0 to 28 have named cases, and
     * any other value, negative ones included, takes the default branch.
     */
    public final int kind;
    public final AppModule module;


    /**
     * The kind is not checked here; an unlisted kind only shows up later as the default branch in
     * get.
     */
    public ServiceProvider(AppModule module, int kind) {
        this.kind = kind;
        this.module = module;
    }

    /**
     * Returns module.application for every kind because both arms are the same; kinds 4 and 9 also
     * share the get branch that covers 16.
     */
    public final Application provideApplication() {
        switch (kind) {
            case 4:
            case 9: {
                Application o = module.application;
                // Each value goes through checkNotNullFromProvides before it is returned, as in
                // every branch of this class.
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            default: {
                Application o = module.application;
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
        }
    }

    /**
     * Every kind reaches module.apiClient(), and a null result throws before it is returned.
     */
    public final ApiClient provideClient() {
        switch (kind) {
            case 11:
            case 13:
            case 18:
            case 22: {
                ApiClient o = module.apiClient();
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            default: {
                ApiClient o = module.apiClient();
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
        }
    }

    /**
     * Every kind reads module.contextProvider.get(), so a null context throws here rather than at
     * the caller.
     */
    public final Context provideContext() {
        switch (kind) {
            case 2:
            case 15: {
                Context o = module.contextProvider.get();
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            default: {
                Context o = module.contextProvider.get();
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
        }
    }

    /**
     * Every kind calls module.repository(); kinds 7 and 12 match the get branch that also covers
     * 26.
     */
    public final Repository provideRepository() {
        switch (kind) {
            case 7:
            case 12: {
                Repository o = module.repository();
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            default: {
                Repository o = module.repository();
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
        }
    }


    /**
     * Worked cases: kind 8 shares the dispatcher branch with kind 1, kind 20 returns the same
     * context as kind 2, and kind 29 or -1 lands in default and returns the storage repository.
     */
    @Override
    public Object get() {
        switch (kind) {
            case 0: {
                // Only kind 0 builds a new object on each call. It is also the only branch whose
                // result skips checkNotNullFromProvides. Every other branch reads from the module
                // or one of its providers.
                return new ResourceProvider(new ApplicationWrapper(module.application));
            }
            case 1:
            case 8: {
                DispatcherProvider o = module.dispatcherProvider;
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            case 2:
            case 15:
            case 20: {
                Context o = module.contextProvider.get();
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            // Kind 3 is the only route to the application scope; ServiceLocator uses it for
            // scopeProvider.
            case 3: {
                CoroutineScope o = module.applicationScope();
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            case 4:
            case 9:
            case 16: {
                Application o = module.application;
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            case 5:
            case 21: {
                StorageService o = module.storageService();
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            case 6: {
                FlowCoordinator o = module.coordinatorProvider.get();
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            case 7:
            case 12:
            case 26: {
                Repository o = module.repository();
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            case 10: {
                PreferencesManager o = module.preferencesProvider.get();
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            // Five kinds share this branch and call module.apiClient() again on each get, since
            // this class keeps no copy.
            case 11:
            case 13:
            case 18:
            case 22:
            case 24: {
                ApiClient o = module.apiClient();
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            case 14: {
                DataSource o = module.dataSource;
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            case 17: {
                Moshi o = module.moshiProvider.get();
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            case 19: {
                AppController o = module.appController();
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            case 23: {
                StorageCache o2 = module.storageCacheProvider.get();
                Preconditions.checkNotNullFromProvides(o2);
                return o2;
            }
            case 25: {
                StoreState t = module.storeState();
                Preconditions.checkNotNullFromProvides(t);
                return t;
            }
            case 27: {
                SessionDataStore session = module.sessionDataStore;
                Preconditions.checkNotNullFromProvides(session);
                return session;
            }
            case 28: {
                StorageConfig o = module.storageConfig;
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
            // Catches every kind not listed above, so an unlisted kind returns the storage
            // repository rather than throwing.
            default: {
                StorageRepository o = module.storageRepositoryProvider.get();
                Preconditions.checkNotNullFromProvides(o);
                return o;
            }
        }
    }
}
