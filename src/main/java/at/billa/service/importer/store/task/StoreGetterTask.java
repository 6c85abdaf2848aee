/*
 * Refreshes the local store table from the stores web service, at most once per twelve-hour
 * window. updateAllStores first checks the last import time kept under LAST_UPDATE_STORES. It then
 * fetches the API stores, converts each into the local model and hands the whole array to the
 * injected StoreHelper. It posts STORE_IMPORT_DONE on the EventBus and only then records the new
 * import time.
 */
package at.billa.service.importer.store.task;

import android.content.Context;

import at.billa.service.importer.store.StoreConverter;
import at.billa.service.importer.store.StoreHelper;
import at.billa.service.webservices.app.StoresTask;
import at.billa.service.webservices.general.Utils;
import at.service.rewe.appapi.model.Store;

import bolts.Continuation;
import bolts.Task;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.bus.EventBus;

public class StoreGetterTask {

    /**
     * Minimum gap between imports: 12 hours expressed in milliseconds, which is 43,200,000.
     */
    private static final long UPDATE_INTERVAL = TimeUnit.HOURS.toMillis(12);

    @InjectDependency
    private StoreHelper mStoreHelper;

    private Context mContext;

    public StoreGetterTask(Context context) {
        mContext = context;
        // Injection has to run here, so that mStoreHelper is set before updateAllStores uses it.
        Injector.inject(mContext, this);
    }

    public Task<Void> updateAllStores() {
        // When no import is due, an already completed task is returned, so callers can chain on
        // the result either way.
        if (!Utils.shouldImport(mContext, "LAST_UPDATE_STORES", UPDATE_INTERVAL)) {
            return Task.forResult(null);
        }

        return new StoresTask(mContext).getStores()
                .onSuccess(new Continuation<List<Store>, Void>() {
                    @Override
                    public Void then(Task<List<Store>> task) throws Exception {
                        List<Store> list = task.getResult();
                        Iterator<Store> itr = list.iterator();

                        // The array is sized before any removal, so index i still lines up with
                        // the i-th store even as the list shrinks.
                        at.billa.service.importer.store.model.Store[] models =
                                new at.billa.service.importer.store.model.Store[list.size()];
                        StoreConverter converter = new StoreConverter();
                        boolean useRemove = true;
                        for (int i = 0; itr.hasNext(); i++) {
                            Store store = itr.next();
                            models[i] = converter.fromApiStore(store);

                            // drop converted entries early where the list allows it
                            if (useRemove) {
                                try {
                                    itr.remove();
                                } catch (UnsupportedOperationException ex) {
                                    // Once the list rejects removal, later iterations skip the
                                    // attempt, and conversion carries on unchanged.
                                    useRemove = false;
                                }
                            }
                        }

                        mStoreHelper.createStores(models);
                        EventBus.postEvent("STORE_IMPORT_DONE");
                        // Saved last, so an exception from createStores or the event post faults
                        // the task and leaves the old timestamp in place.
                        Utils.saveImportTime(mContext, "LAST_UPDATE_STORES");
                        return null;
                    }
                });
    }
}
