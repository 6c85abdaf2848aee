/*
 * Reads stores through StoreHelper on a worker thread, passing the two flags last given to
 * setData; both start as false.
 */
package at.billa.service.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import at.billa.service.importer.store.StoreHelper;
import at.billa.service.importer.store.model.Store;

import java.util.List;

/**
 * The stored stores, optionally only those with parking or with charging stations.
 */
public class StoresLoader extends AsyncTaskLoader<List<Store>> {

    /**
     * Volatile since setData runs on the caller's thread while loadInBackground reads the flags on
     * the worker thread.
     */
    private volatile boolean hasParking;
    private volatile boolean hasElectro;

    public StoresLoader(Context context) {
        super(context);
    }

    /**
     * Setting the flags does not start a load itself; the new values apply from the next load.
     */
    public void setData(boolean hasParking, boolean hasElectro) {
        this.hasParking = hasParking;
        this.hasElectro = hasElectro;
    }

    @Override
    public List<Store> loadInBackground() {
        // No exception is caught here, unlike the shopping loaders.
        return StoreHelper.getInstance(getContext()).getStores(hasParking, hasElectro);
    }
}
