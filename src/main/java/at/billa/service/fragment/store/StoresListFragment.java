/*
 * Tab page that lists stores in a RecyclerView. newInstance copies the list into the arguments;
 * onCreateView injects the views, reads that list and builds the adapter through init. update
 * refills the same list object while the view exists and is ignored otherwise, since onDestroyView
 * drops the adapter. A screen view is reported through Tracker when tracking calls
 * onTrackPageView.
 */
package at.billa.service.fragment.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.fragment.TrackingFragment;
import at.billa.service.fragment.UpdateableFragment;
import at.billa.service.importer.store.model.Store;
import at.billa.service.utils.Tracker;
import at.billa.service.view.adapter.DividerItemDecoration;
import at.billa.service.view.adapter.StoresRecycleAdapter;

import bg.billa.app.R;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectView;

public class StoresListFragment extends TrackingFragment implements
		UpdateableFragment<Store> {
	
	/**
	 * Set by Injector.inject(view, this) in onCreateView; init relies on it.
	 */
	@InjectView(id = R.id.stores_list)
	private RecyclerView mStoresListView;
	private StoresRecycleAdapter mAdapter;
	/**
	 * update clears and refills this list object before handing it to the adapter again.
	 */
	private List<Store> mStores =  new ArrayList<Store>();

	@Override
	public void update(List<Store> data, Object... args) {
		// With no view yet, or after onDestroyView, the data is dropped; a recreated view shows
		// the list from the arguments instead.
		if (mAdapter == null) {
			return;
		}
		if(mStores == null) {
			mStores = new ArrayList<Store>();
		}
		mStores.clear();
		mStores.addAll(data);
		mAdapter.setData(mStores);
		mAdapter.notifyDataSetChanged();	
	}
	
	public static Fragment newInstance(List<Store> storesList) {
		Fragment result = new StoresListFragment();
		Bundle args = new Bundle();
		// Copied into a new ArrayList because the bundle needs an ArrayList of parcelable stores.
		args.putParcelableArrayList("STORES_LIST_KEY",
				new ArrayList<Store>(storesList));
		result.setArguments(args);
		return result;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stores_list, container, false);
        Injector.inject(view, this);
        // Without the key the list stays empty.
        if (getArguments().containsKey("STORES_LIST_KEY")) {
            mStores = getArguments().getParcelableArrayList("STORES_LIST_KEY");
        }
        // init creates the adapter, so it must run before setData.
        init();
        mAdapter.setData(mStores);
        return view;
    }

	@Override
	public void onTrackPageView() {
		Tracker.getInstance(getContext().getApplicationContext()).trackScreen("FilialfinderUebersicht",
                "Filialfinder");
	}

    public void init() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mStoresListView.setLayoutManager(linearLayoutManager);
        mAdapter = new StoresRecycleAdapter(getActivity());
        mStoresListView.setAdapter(mAdapter);
        mStoresListView.setHasFixedSize(true);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getActivity(),
                R.drawable.divider);
        mStoresListView.addItemDecoration(mDividerItemDecoration);
        mStoresListView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the adapter makes update return early until the view is created again.
        mAdapter = null;
    }
}
