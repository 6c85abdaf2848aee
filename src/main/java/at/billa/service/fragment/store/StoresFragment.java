/*
 * Shows the store finder screen: a view pager of store sections fed by a stores loader kept in the
 * activity's loader manager, a toolbar holding the search query, and a parking/electro filter
 * panel whose switches are saved in the "UserData" preferences. onCreateView injects dependencies,
 * starts connecting a Google API client and registers the loader callbacks before returning the
 * view. Each onResume refreshes all stores through StoreGetterTask and then forces the loader to
 * reload. When the client connects, the last known location, or one fetched through LocationTask,
 * is pushed to the pager adapter with the most recently loaded stores. The toolbar query is saved
 * into the fragment arguments on pause and put back after each load.
 */
package at.billa.service.fragment.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import at.billa.service.googleservice.LocationTask;
import at.billa.service.importer.store.StoreHelper;
import at.billa.service.importer.store.model.Store;
import at.billa.service.importer.store.task.StoreGetterTask;
import at.billa.service.loader.StoresLoader;
import at.billa.service.view.StoresToolbar;
import at.billa.service.view.ToggleTabViewPageNavigator;
import at.billa.service.view.adapter.StoresSectionsPagerAdapter;

import bg.billa.app.R;

import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.util.L;

/**
 * getLastLocation is called here without a permission check in this class, so the lint warning for
 * it is suppressed.
 */
@SuppressLint("MissingPermission")
public class StoresFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, CompoundButton.OnCheckedChangeListener {
    
    /**
     * Filled by Injector.inject in onCreateView and null before that call.
     */
    @InjectDependency
    private StoreHelper mStoreHelper;
    @InjectDependency
    private Picasso picasso;
    /**
     * Built by setCallback; it must exist before initLoader is called, or the loader manager gets
     * null callbacks.
     */
    private LoaderManager.LoaderCallbacks<List<Store>> mCallback;
    private StoresSectionsPagerAdapter mSectionsPagerAdapter;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Cached by getStoresLoader so onCreateLoader hands back the same instance within this
     * fragment.
     */
    private StoresLoader storesLoader;
    private ViewPager mViewPager;
    private LinearLayout mFilterLayout;
    private SwitchCompat mParkingSwitch, mElectroSwitch;
    private StoresToolbar mToolbar;
    private FloatingActionButton mFab;
    private View mDivider;
    /**
     * Mirror the two saved preference flags; reloaded from preferences on every resume and updated
     * by onCheckedChanged.
     */
    private boolean mHasParking, mHasElectro;
    /**
     * Null until onConnected gets a location; connecting is asynchronous, so it is normally still
     * null when the pager adapter is first built.
     */
    private Location mLocation;
    /**
     * Last list delivered by the loader; null until the first onLoadFinished, which makes
     * updateStores skip the adapter.
     */
    private List<Store> mStores;
    private StoreGetterTask storeGetterTask;

    /**
     * An empty arguments bundle is attached so onPause can store the query in it and
     * onLoadFinished can read it back; without it getArguments() would return null.
     */
    public static Fragment newInstance() {
        Fragment result = new StoresFragment();
        Bundle args = new Bundle();
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final CoordinatorLayout rootView = (CoordinatorLayout) inflater
                .inflate(R.layout.fragment_stores, container, false);
        Injector.inject(getActivity(), this);
        storeGetterTask = new StoreGetterTask(getActivity().getApplicationContext());
        buildGoogleApiClient();
        mViewPager = rootView.findViewById(R.id.pager);
        ToggleTabViewPageNavigator mPageNavigator = rootView.findViewById(R.id.stores_page_navigator);
        // The location passed here is usually null; the adapter receives the real one later
        // through onLoadFinished or updateStores.
        mSectionsPagerAdapter = new StoresSectionsPagerAdapter(getChildFragmentManager(), mLocation);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mPageNavigator.setViewPager(mViewPager);
        mToolbar = new StoresToolbar(this, new ArrayList<Store>());
        mFilterLayout = rootView.findViewById(R.id.stores_filter);
        mParkingSwitch = rootView.findViewById(R.id.stores_filter_parking_toggle_button);
        mElectroSwitch = rootView.findViewById(R.id.stores_filter_electro_toggle_button);
        mFab = rootView.findViewById(R.id.stores_fab_close_filter);
        mDivider = rootView.findViewById(R.id.stores_filter_divider);
        // Must run before initLoader below so mCallback is not null.
        setCallback();
        // the stores loader lives in the activity's loader manager under this id
        getActivity().getSupportLoaderManager().initLoader(700906828, null,
                mCallback);
        return rootView;
    }

    /**
     * Runs on every resume, so the switches show the saved flags and the filter panel, divider and
     * close button always start hidden; the button listener is re-attached here because onPause
     * clears it.
     */
    private void setUpFilterView(View view) {
        if (view != null && view instanceof CoordinatorLayout) {
            loadFilter();
            mParkingSwitch.setChecked(mHasParking);
            mParkingSwitch.setOnCheckedChangeListener(this);
            mElectroSwitch.setChecked(mHasElectro);
            mElectroSwitch.setOnCheckedChangeListener(this);
            mFilterLayout.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
            mFab.setVisibility(View.GONE);
            mFab.setOnClickListener(v -> hideFilterView());
        }
    }

    /**
     * Both flags default to false when nothing has been saved yet.
     */
    private void loadFilter(){
        SharedPreferences mPref = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        mHasParking = mPref.getBoolean("stores_filter_has_parking", false);
        mHasElectro = mPref.getBoolean("stores_filter_has_electro", false);
    }

    /**
     * The switch is identified by view id; for any other button the editor applies with no change.
     * Example: turning parking on saves true under the parking key, then reloads with (true,
     * mHasElectro).
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor mEditor = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
        if(buttonView.getId() == mParkingSwitch.getId()){
            mHasParking = isChecked;
            mEditor.putBoolean("stores_filter_has_parking", mHasParking);
        }
        else if(buttonView.getId() == mElectroSwitch.getId()){
            mHasElectro = isChecked;
            mEditor.putBoolean("stores_filter_has_electro", mHasElectro);
        }
        mEditor.apply();
        // setData must come before forceLoad so that the reload uses the new flags. It goes to the
        // loader the activity's loader manager holds, which a later StoresFragment re-uses.
        ((StoresLoader) getActivity().getSupportLoaderManager().<List<Store>>getLoader(700906828)).setData(mHasParking, mHasElectro);
        getActivity().getSupportLoaderManager().getLoader(700906828).forceLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpFilterView(getView());
        // Refreshes all stores first and only then forces the loader, so the reload reads the
        // updated data.
        storeGetterTask.updateAllStores().continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                getActivity().getSupportLoaderManager().getLoader(700906828)
                        .forceLoad();
                return null;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here so the reload forced on the next resume can restore the query in
        // onLoadFinished.
        getArguments().putString("query", mToolbar.getQuery());
        mFab.setOnClickListener(null);
    }

    private void setCallback() {
        mCallback = new LoaderManager.LoaderCallbacks<List<Store>>() {
            @Override
            public Loader<List<Store>> onCreateLoader(int id, Bundle args) {
                    return getStoresLoader();
            }

            @Override
            public void onLoadFinished(Loader<List<Store>> loader, List<Store> data) {
                mStores = data;
                mSectionsPagerAdapter.setStores(mStores, mLocation);
                mSectionsPagerAdapter.notifyDataSetChanged();
                mToolbar.setStores(mStores);
                mToolbar.setQuery(getArguments().getString("query"));
            }

            @Override
            public void onLoaderReset(Loader<List<Store>> loader) {
                L.d("onLoaderReset");
            }
        };
    }

    /**
     * Lazily creates one loader per fragment; onCreateLoader is only reached when the activity's
     * loader manager holds no loader under the id.
     */
    private StoresLoader getStoresLoader() {
        if(storesLoader == null)
            storesLoader = new StoresLoader(getActivity().getApplicationContext());
        return storesLoader;
    }

    /**
     * Uses the application context and connects at once; the outcome arrives in onConnected or
     * onConnectionFailed.
     */
    private void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the connect made in onCreateView.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Falls back to LocationTask when no last location is known; its continuation runs only
        // when that task succeeds.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
        if (mLocation != null) {
            updateStores();
        } else {
            LocationTask task = new LocationTask(getContext());
            task.getLocation().onSuccess(new Continuation<Location, Void>() {
                @Override
                public Void then(Task<Location> task) throws Exception {
                    mLocation = task.getResult();
                    updateStores();
                    return null;
                }
            });
        }
    }

    /**
     * With no stores loaded yet there is nothing to redraw; the next onLoadFinished passes the
     * location along with the data.
     */
    private void updateStores() {
        if (mStores != null) {
            mSectionsPagerAdapter.setStores(mStores, mLocation);
            mSectionsPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Suspension and failure are ignored, so mLocation keeps its last value, null if never set.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Unlike updateStores it shows the caller's list without changing mStores, so the next load or
     * updateStores replaces it with the loaded list.
     */
    public void updateStoresViews(List<Store> storesList) {
            mSectionsPagerAdapter.setStores(storesList, mLocation);
            mSectionsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * The panel, divider and close button are always shown and hidden together.
     */
    public void showFilterView() {
        mFilterLayout.setVisibility(View.VISIBLE);
        mDivider.setVisibility(View.VISIBLE);
        mFab.setVisibility(View.VISIBLE);
    }

    public void hideFilterView() {
        mFilterLayout.setVisibility(View.GONE);
        mDivider.setVisibility(View.GONE);
        mFab.setVisibility(View.GONE);
    }
}
