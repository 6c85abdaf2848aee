/*
 * A single InstanceFactory type that serves many bindings: each instance is fixed to one switchId
 * at construction, and get() maps that id to a value from the AppModule. Ids 0 to 28 each have a
 * case, several of them sharing the same source, and any other id falls to the default branch,
 * which returns analytics. Every value goes through Checks.checkNotNull before it is returned.
 * This class keeps nothing between calls, so whether repeated get() calls return one object
 * depends on the module.
 */
package di.factory;

import analytics.Analytics;

import android.app.Application;

import appmodule.AppModule;

import auth.LogoutApi;

import config.RemoteConfig;

import core.Checks;

import data.DataSource;

import login.LoginApi;

import network.ApiClient;

import prefs.Preferences;

import provision.InstanceFactory;

import state.UiState;

import storage.Storage;
import storage.StorageConfig;

import store.StoreState;

public final class SwitchProvider implements InstanceFactory {
    public final int switchId;
    public final AppModule module;

    public SwitchProvider(
            AppModule module,
            int switchId) {
        this.switchId = switchId;
        this.module = module;
    }

    public final Application application() {
        Application application = this.module.application;
        Checks.checkNotNull(application);
        return application;
    }

    public final ApiClient apiClient() {
        ApiClient apiClient = this.module.provideApiClient();
        Checks.checkNotNull(apiClient);
        return apiClient;
    }

    public final Storage storage() {
        Storage storage = this.module.provideStorage();
        Checks.checkNotNull(storage);
        return storage;
    }

    public final StoreState storeState() {
        StoreState storeState = this.module.provideStoreState();
        Checks.checkNotNull(storeState);
        return storeState;
    }

    public final RemoteConfig remoteConfig() {
        RemoteConfig remoteConfig = this.module.provideRemoteConfig();
        Checks.checkNotNull(remoteConfig);
        return remoteConfig;
    }

    public final Analytics analytics() {
        Analytics analytics = this.module.provideAnalytics();
        Checks.checkNotNull(analytics);
        return analytics;
    }

    @Override
    public final Object get() {
        // For example, switchId 13 runs storeState(), which calls module.provideStoreState(),
        // while switchId 30 has no case and returns analytics().
        switch (switchId) {


            case 1: {
                return storeState();
            }
            case 2: {
                return storage();
            }
            case 3: {
                return apiClient();
            }
            case 4: {
                return remoteConfig();
            }
            case 5: {
                return analytics();
            }
            case 6: case 18: {
                // Ids 6 and 18 are the only ones that reach provideUiState.
                UiState uiState = module.provideUiState();
                Checks.checkNotNull(uiState);
                return uiState;
            }
            case 0: case 7: case 12: case 20: {
                return application();
            }
            case 8: case 13: case 21: {
                return storeState();
            }
            case 9: case 15: case 27: {
                return apiClient();
            }
            case 10: case 16: case 28: {
                return remoteConfig();
            }
            case 11: case 17: {
                return analytics();
            }
            case 14: {
                return storage();
            }
            case 19: {
                // Ids 19 and 22 read module fields directly instead of calling a provide method.
                DataSource dataSource = module.dataSource;
                Checks.checkNotNull(dataSource);
                return dataSource;
            }
            case 22: {
                StorageConfig storageConfig = module.storageConfig;
                Checks.checkNotNull(storageConfig);
                return storageConfig;
            }
            case 23: {
                return storage();
            }
            case 24: {
                // Ids 24 to 26 delegate to providers held by the module and cast their untyped
                // result, so an object of the wrong type fails here with ClassCastException.
                Preferences preferences = (Preferences) module.preferencesProvider.get();
                Checks.checkNotNull(preferences);
                return preferences;
            }
            case 25: {
                LogoutApi logoutApi = (LogoutApi) module.logoutApiProvider.get();
                Checks.checkNotNull(logoutApi);
                return logoutApi;
            }
            case 26: {
                LoginApi loginApi = (LoginApi) module.loginApiProvider.get();
                Checks.checkNotNull(loginApi);
                return loginApi;
            }


            // Catches every id outside 0 to 28, including negative ones.
            default: {
                return analytics();
            }
        }
    }
}
