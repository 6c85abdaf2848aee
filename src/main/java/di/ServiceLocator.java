package di;

import app.AppModule;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import collect.ProviderMapBuilder;

import data.CombinedFactory;

import factories.CompositeFactory;

import providers.WrappingProvider;

import viewmodel.ScreenViewModel;

/**
 * Wires the app module's providers together.
 */
public final class ServiceLocator {

    public final AppModule module;
    public final ServiceProvider storageServiceProvider;
    public final ServiceProvider scopeProvider;
    public final ServiceProvider coordinatorProvider;
    public final Provider developerSettingsProvider;
    public final Provider pushRepositoryProvider;
    public final Provider consentManagerProvider;
    public final CombinedFactory screenViewModelFactory;
    public final Provider viewModelFactory;


    /**
     * Initializes the ServiceLocator with the provided app module.
     *
     * @param module The app module containing dependency providers.
     */
    public ServiceLocator(AppModule module) {
        this.module = module;
        storageServiceProvider = new ServiceProvider(module, 5);
        scopeProvider = new ServiceProvider(module, 3);
        coordinatorProvider = new ServiceProvider(module, 6);
        ServiceProvider applicationProvider = new ServiceProvider(module, 4);
        // developerSettingsProvider wraps applicationContextProvider, which wraps applicationProvider.
        // Each wrapper is cached by DoubleCheck.provider.
        Provider applicationContextProvider = DoubleCheck.provider(new WrappingProvider(applicationProvider, 4));
        developerSettingsProvider = DoubleCheck.provider(new WrappingProvider(applicationContextProvider, 5));
        // This needs storageServiceProvider, scopeProvider, coordinatorProvider and
        // developerSettingsProvider, so all four must be assigned above this line.
        pushRepositoryProvider = DoubleCheck.provider(new CompositeFactory(storageServiceProvider, scopeProvider, coordinatorProvider, developerSettingsProvider, 2));

        ServiceProvider contextProvider = new ServiceProvider(module, 2);
        ServiceProvider dispatcherProvider = new ServiceProvider(module, 1);
        consentManagerProvider = DoubleCheck.provider(new CombinedFactory(contextProvider, dispatcherProvider, 0));

        ServiceProvider resourceProvider = new ServiceProvider(module, 0);
        // Unlike the other factories, screenViewModelFactory is not cached.
        screenViewModelFactory = new CombinedFactory(resourceProvider, developerSettingsProvider, 10);

        // The map holds one entry, mapping ScreenViewModel to screenViewModelFactory.
        ProviderMapBuilder builder = new ProviderMapBuilder(1, 0);
        builder.put(ScreenViewModel.class, screenViewModelFactory);
        viewModelFactory = DoubleCheck.provider(WrappingProvider.fromMap(builder.build()));
    }

}
