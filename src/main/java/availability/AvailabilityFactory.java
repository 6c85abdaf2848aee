/*
 * Chooses which object to build from the index fixed at construction and feeds it the values of
 * five injected providers. Each get() call makes a new instance and calls every provider's get()
 * exactly once, in the order B, C, D, E, F. The same five providers are cast to different types in
 * each branch, so the providers passed in must match the types that their index expects. Index 0
 * builds an OverviewMapper, 1 a DetailMapper, 2 a StatusMapper and 3 a DomainService. Index 4, and
 * any other value including negatives, falls to the default branch and builds a Presenter.
 */
package availability;

import domain.DomainService;
import domain.DomainSource;
import domain.DomainStore;
import factories.ProviderFactory;
import local.LocalCache;
import local.LocalStorage;
import operations.FetchOperation;
import operations.LoadOperation;
import operations.QueryOperation;
import operations.SaveOperation;
import presentation.Presenter;
import providers.Provider;
import remote.RemoteApi;
import settings.SettingsStore;

public final class AvailabilityFactory implements ProviderFactory {
    public final Provider providerB;
    public final Provider providerC;
    public final Provider providerD;
    public final Provider providerE;
    public final Provider providerF;


    public AvailabilityFactory(Provider providerB, Provider providerC, Provider providerD, Provider providerE, Provider providerF, int index) {
        this.index = index;
        this.providerB = providerB;
        this.providerC = providerC;
        this.providerD = providerD;
        this.providerE = providerE;
        this.providerF = providerF;
    }

    @Override
    public final Object get() {
        // If a provider returns an object of the wrong type for this index, the cast throws
        // ClassCastException before any constructor runs.
        switch (this.index) {
            case 0: {
                return new OverviewMapper((ItemMapper) this.providerB.get(), (EntityMapper) this.providerC.get(), (AttributeMapper) this.providerD.get(), (ContentMapper) this.providerE.get(), (AvailabilityMapper) this.providerF.get());
            }
            case 1: {
                return new DetailMapper((ItemMapper) this.providerB.get(), (EntityMapper) this.providerC.get(), (ContentMapper) this.providerD.get(), (ErrorAvailability) this.providerE.get(), (AvailabilityMapper) this.providerF.get());
            }
            case 2: {
                return new StatusMapper((ValueMapper) this.providerB.get(), (DelayAvailability) this.providerC.get(), (StockAvailability) this.providerD.get(), (TimeAvailability) this.providerE.get(), (LimitAvailability) this.providerF.get());
            }
            case 3: {
                return new DomainService((RemoteApi) this.providerB.get(), (DomainSource) this.providerC.get(), (DomainStore) this.providerD.get(), (LocalCache) this.providerE.get(), (LocalStorage) this.providerF.get());
            }
            // Catches every index other than 0 to 3, so an out-of-range index still yields a
            // Presenter instead of failing.
            default: {
                return new Presenter((LoadOperation) this.providerB.get(), (SettingsStore) this.providerC.get(), (SaveOperation) this.providerD.get(), (FetchOperation) this.providerE.get(), (QueryOperation) this.providerF.get());
            }
        }
    }

    public final int index;
}
