/*
 * Base class for the voucher screens that gives them a shared title and one loader callback. The
 * callback creates a VoucherSectionsLoader, marks all vouchers as read whenever a load finishes,
 * and then passes the sectioned data to the onLoadFinished hook that subclasses override.
 * Subclasses call setCallback before they start a loader with mCallback.
 */
package at.billa.service.fragment.vtc;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import at.billa.service.importer.vtc.VtcDataEntityManager;
import at.billa.service.importer.vtc.model.Voucher;
import at.billa.service.loader.VoucherSectionsLoader;
import at.billa.service.utils.IndexedMap;

import bg.billa.app.R;

import java.util.List;

import org.droidparts.util.L;

public abstract class VtcVouchersFragment extends VtcFragment {

    /**
     * Stays null until setCallback runs.
     */
    protected LoaderManager.LoaderCallbacks<?> mCallback;

    @Override
    protected String getTitle() {
        return getString(R.string.vtc_voucher_label);
    }

    protected void setCallback() {
        mCallback = new LoaderManager.LoaderCallbacks<IndexedMap<String, List<Voucher>>>() {
            @Override
            public Loader<IndexedMap<String, List<Voucher>>> onCreateLoader(int id, Bundle args) {
                return new VoucherSectionsLoader(getActivity());
            }

            @Override
            public void onLoadFinished(Loader<IndexedMap<String, List<Voucher>>> loader, IndexedMap<String, List<Voucher>> data) {
                // mark all vouchers as read
                VtcDataEntityManager vtcDataEntityManager = new VtcDataEntityManager(getContext());
                // Runs on every delivered load, before the subclass sees the data.
                vtcDataEntityManager.markAllVoucherRead();

                VtcVouchersFragment.this.onLoadFinished(data);
            }

            @Override
            public void onLoaderReset(Loader<IndexedMap<String, List<Voucher>>> loader) {
                L.e("onLoaderReset");
            }
        };
    }

    /**
     * Does nothing by default; subclasses override it to show the data.
     */
    protected void onLoadFinished(IndexedMap<String, List<Voucher>> data) {
    }
}
