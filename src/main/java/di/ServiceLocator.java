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
    public final ServiceProvider provider;
    public final Provider clientProvider;
    public final Provider repositoryProvider;
    public final Provider serviceProvider;
    public final CombinedFactory entryFactory;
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
        provider = new ServiceProvider(module, 6);
        ServiceProvider applicationProvider = new ServiceProvider(module, 4);
        // clientProvider wraps cachedProvider, which wraps applicationProvider. Each wrapper is
        // cached by DoubleCheck.provider.
        Provider cachedProvider = DoubleCheck.provider(new WrappingProvider(applicationProvider, 4));
        clientProvider = DoubleCheck.provider(new WrappingProvider(cachedProvider, 5));
        // This needs storageServiceProvider, scopeProvider, provider and clientProvider, so all
        // four must be assigned above this line.
        repositoryProvider = DoubleCheck.provider(new CompositeFactory(storageServiceProvider, scopeProvider, provider, clientProvider, 2));

        ServiceProvider contextProvider = new ServiceProvider(module, 2);
        ServiceProvider dispatcherProvider = new ServiceProvider(module, 1);
        serviceProvider = DoubleCheck.provider(new CombinedFactory(contextProvider, dispatcherProvider, 0));

        ServiceProvider resourceProvider = new ServiceProvider(module, 0);
        // Unlike the other factories, entryFactory is not cached.
        entryFactory = new CombinedFactory(resourceProvider, clientProvider, 10);

        // The map holds one entry, mapping ScreenViewModel to entryFactory.
        ProviderMapBuilder builder = new ProviderMapBuilder(1, 0);
        builder.put(ScreenViewModel.class, entryFactory);
        viewModelFactory = DoubleCheck.provider(WrappingProvider.fromMap(builder.build()));
    }

}
