/*
 * Shows stores as pins on a Google map inside a fragment, adding markers only for stores inside
 * the current viewport and refreshing them on every camera change. newInstance packs the stores, a
 * location and a one-store flag into the arguments; onCreateView reads them back and asks for the
 * map asynchronously, and the map-ready callback wires the listeners and places the camera. update
 * later swaps in a new store list, clears the map and refits the camera to the stores. Markers are
 * tracked in visibleMarkers under a "lat,long" string that is also written onto each Store, so an
 * info-window click can find its store. The MapView only works if the fragment forwards its
 * create, resume, pause, destroy and low-memory calls to it.
 */
package at.billa.service.fragment.store;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import at.billa.service.activity.NavigationContainer;
import at.billa.service.fragment.TrackingFragment;
import at.billa.service.fragment.UpdateableFragment;
import at.billa.service.importer.store.StoreHelper;
import at.billa.service.importer.store.model.Store;
import at.billa.service.utils.Tracker;

import bg.billa.app.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

/**
 * The lint check is silenced because each setMyLocationEnabled(true) call runs only after
 * getPermissionCheck succeeds, and the call in onPause catches SecurityException.
 */
@SuppressLint("MissingPermission")
public class MapFragment extends TrackingFragment implements UpdateableFragment<Store> {

    /**
     * Filled from the arguments in onCreateView and refilled in place by update; addItemsToMap
     * writes each Store's marker key back onto these objects.
     */
    private List<Store> mStores;
    private GoogleMap mGoogleMap;
    /**
     * Starts as the argument location, is replaced by a marker click with that marker's position,
     * follows the camera target on each camera change and is replaced by update's first item.
     */
    private Location mCurrentLocation;
    /**
     * Chooses what an info-window click does: toggle the activity's details panel, or open a
     * details fragment for the clicked store.
     */
    private boolean mMapForOneStore = false;

    /**
     * Markers currently on the map, keyed by the store's "lat,long" string; addItemsToMap checks
     * this map so that a store never gets a second marker.
     */
    private HashMap<String, Marker> visibleMarkers = new HashMap<>();

    /**
     * Every entry must be granted for getPermissionCheck to report true.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            "com.google.android.providers.gsf.permission.READ_GSERVICES"
    };

    @InjectView(id = R.id.mapView)
    private MapView googleMapView;
    /**
     * Looked up in the activity's layout rather than this fragment's view, so it can be null when
     * the activity has no such view.
     */
    private RelativeLayout showHideButton;

    /**
     * The stores are copied into an ArrayList because Bundle.putParcelableArrayList only accepts
     * that type; the three keys must match the ones read in onCreateView.
     */
    public static Fragment newInstance(List<Store> stores, Location currentLocation, boolean mapForOneStore) {
        Fragment mapFragment = new MapFragment();
        Bundle bundle = new Bundle();
        ArrayList<Store> lst = new ArrayList<>(stores);
        bundle.putParcelableArrayList("STORES_LIST_KEY", lst);
        bundle.putParcelable("STORES_LOCATION_KEY", currentLocation);
        bundle.putBoolean("KEY_MAP_FOR_ONE_STORE", mapForOneStore);
        mapFragment.setArguments(bundle);

        return mapFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_location_info, container, false);
        // Fills googleMapView from root; this has to happen before googleMapView.onCreate below.
        Injector.inject(root, this);
        showHideButton = getActivity().findViewById(R.id.details_store_show_hide_button);

        mStores = getArguments().getParcelableArrayList("STORES_LIST_KEY");
        mMapForOneStore = getArguments().getBoolean("KEY_MAP_FOR_ONE_STORE");
        mCurrentLocation = getArguments().getParcelable("STORES_LOCATION_KEY");

        googleMapView.onCreate(savedInstanceState);

        MapsInitializer.initialize(getActivity().getApplicationContext());
        // The callback runs later, so mGoogleMap stays null until then and every other method
        // checks it before using the map.
        googleMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (googleMap != null){
                    mGoogleMap = googleMap;

                    mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
                    mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    addListeners();

                    // The blue location dot is enabled only when all three permissions are
                    // granted.
                    if(getPermissionCheck()) {
                        mGoogleMap.setMyLocationEnabled(true);
                    }

                    // Places the camera using the location taken from the arguments.
                    setCameraPosition(mStores);
                }
            }
        });

        return root;
    }

    private boolean getPermissionCheck() {
        return checkSelfPermissions(permissions) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * ORs the results together: PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so granted,
     * denied, granted gives 0 | -1 | 0 = -1 and a single denial fails the whole check. An empty
     * array gives 0 and counts as granted.
     */
    private int checkSelfPermissions(String[] permissions) {
        int result = 0;
        for (int i = 0; i < permissions.length; i++) {
            result |= ContextCompat.checkSelfPermission(getActivity(), permissions[i]);
        }

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the location is saved; the stores and the one-store flag are read again from the
        // arguments.
        outState.putParcelable("STORES_LOCATION_KEY", mCurrentLocation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTrackPageView() {
        Tracker.getInstance(getContext().getApplicationContext()).trackScreen("FilialfinderUebersicht", "Filialfinder");
    }

    private void addListeners() {
        if (mGoogleMap == null)
            return;

        // Returning null from getInfoWindow keeps the map's default bubble frame, and
        // getInfoContents fills it with the custom layout.
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return getInfoMarkerLayout(marker);
            }
        });

        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Returning false keeps the map's default click behaviour of centring on the
                // marker and opening its info window.
                mCurrentLocation = new Location("");
                mCurrentLocation.setLatitude(marker.getPosition().latitude);
                mCurrentLocation.setLongitude(marker.getPosition().longitude);
                return false;
            }
        });

        // Each camera move rebuilds the markers for the new viewport, then moves the stored
        // location to the camera target; a null location stays null.
        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (cameraPosition == null)
                    return;

                if (mStores != null && !mStores.isEmpty())
                    addItemsToMap();

                if (mCurrentLocation != null) {
                    mCurrentLocation.setLatitude(cameraPosition.target.latitude);
                    mCurrentLocation.setLongitude(cameraPosition.target.longitude);
                }
            }
        });

        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                // In one-store mode the details panel is toggled through the activity's button
                // instead of opening a new fragment.
                if (mMapForOneStore == true) {
                    if (showHideButton != null) {
                        showHideButton.callOnClick();
                    }
                } else {
                    // The lookup key is latitude and longitude joined by a comma, e.g. 48.0 and 16.5
                    // give "48.0,16.5". It only matches once addItemsToMap has stored that same key
                    // on the Store.
                    Store selectStore = findStoreForMarkerId(marker.getPosition().latitude + "," + marker.getPosition().longitude);
                    Fragment detailsStoreFragment = DetailsStoreFragment.newInstance(selectStore);
                    ((NavigationContainer) getActivity()).replaceContent(detailsStoreFragment, true);
                }
            }
        });
    }

    /**
     * Linear search that returns the first store whose stored key equals markerId, or null when
     * none matches.
     */
    public Store findStoreForMarkerId(String markerId) {
        for (Store storeItem : mStores) {
            if (storeItem.getLatLang().equals(markerId)) {
                return storeItem;
            }
        }

        return null;
    }

    /**
     * Builds the info-window contents: title and snippet stacked vertically, with the info icon to
     * their right, 30 px from the text.
     */
    private LinearLayout getInfoMarkerLayout(Marker marker) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout innerlayout = new LinearLayout(getActivity());
        innerlayout.setOrientation(LinearLayout.VERTICAL);

        // Title
        TextView title = new TextView(googleMapView.getContext());
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.LEFT);
        title.setTypeface(null, Typeface.BOLD);
        title.setText(marker.getTitle());

        // Snippet
        TextView snippet = new TextView(googleMapView.getContext());
        snippet.setTextColor(Color.BLACK);
        snippet.setTypeface(null, Typeface.BOLD);
        snippet.setText(marker.getSnippet());

        innerlayout.addView(title);
        innerlayout.addView(snippet);

        root.addView(innerlayout);

        ImageView im = new ImageView(getActivity());
        im.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.info));
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.setMargins(30, 0, 0, 0);
        im.setLayoutParams(layoutParam);
        root.addView(im);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // MapView must get onResume forwarded to show and update its map.
        googleMapView.onResume();
        if (mGoogleMap != null) {
            // Permissions may have changed while the fragment was paused, so they are checked
            // again before the location layer is turned back on.
            if(getPermissionCheck()) {
                mGoogleMap.setMyLocationEnabled(true);
            }
        }
    }

    @Override
    public void onPause() {
        // Forgetting the markers here matches mGoogleMap.clear() below, so after resuming, the
        // next camera change adds markers again from scratch.
        visibleMarkers.clear();

        if (mGoogleMap != null) {
            mGoogleMap.clear();
            try {
                // Throws SecurityException if location permission was withdrawn; the exception is
                // only logged.
                mGoogleMap.setMyLocationEnabled(false);
            } catch (SecurityException e) {
                L.w(e);
            }
        }

        super.onPause();
        googleMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The view and its map go with each onDestroyView, also when the fragment stays on the
        // back stack. Dropping the map reference makes later callbacks skip map work after that.
        mGoogleMap = null;
        googleMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        googleMapView.onLowMemory();
    }

    /**
     * items[0] must be present and be a Location (or null), since it is cast straight into
     * mCurrentLocation.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void update(final List<Store> stores, final Object... items) {
        mCurrentLocation = (Location) items[0];

        if (mGoogleMap != null) {
            // runOnUiThread runs the clear at once when update is already on the UI thread, and
            // posts it otherwise.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mGoogleMap.clear();
                }
            });
        }

        // Clearing here forgets the old markers, which the map's clear above removes.
        visibleMarkers.clear();
        if (mStores == null) {
            mStores = new ArrayList<>();
        }

        // The existing list is emptied and refilled, so the same list object is kept.
        mStores.clear();
        mStores.addAll(stores);
        addItemsToMap();

        // When update runs on the UI thread, the marker runnables in addItemsToMap have already
        // run, so a non-empty visibleMarkers means at least one store is in view before the camera
        // is refitted.
        if (mGoogleMap != null && visibleMarkers != null && !visibleMarkers.isEmpty()) {
            setCameraPositionOnMarkers();
        }
    }

    /**
     * Fits the camera to every store, not only the visible ones, with 70 px padding. It waits for
     * the next global layout because newLatLngBounds without a size needs a laid-out map, and the
     * listener removes itself after one run. mStores must hold at least one store, because
     * LatLngBounds.Builder.build rejects an empty set.
     */
    private void setCameraPositionOnMarkers() {

        if (googleMapView.getViewTreeObserver().isAlive()) {
            googleMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();

                    for (int i = 0; i < mStores.size(); i++) {
                        mBuilder.include(new LatLng(mStores.get(i).getLatitude(), mStores.get(i).getLongitude()));
                    }

                    LatLngBounds bounds = mBuilder.build();
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));

                    googleMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * Three cases. A location with latitude exactly 0 is treated as having no fix, and the camera
     * fits all stores. Any other location, such as latitude 48.2, centres the camera there at zoom
     * 14. A null location shows the overall store bounds from StoreHelper.
     */
    private void setCameraPosition(List<Store> stores) {
        if (mCurrentLocation != null) {

            if (mCurrentLocation.getLatitude() == 0) {
                setCameraPositionOnMarkers();
            } else {
                // Called from onMapReady with mStores itself, so on that path this assignment
                // leaves the list unchanged.
                mStores = stores;

                CameraPosition cameraPosition;
                CameraPosition.Builder camB = new CameraPosition.Builder();
                camB.target(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                camB.zoom(14);

                cameraPosition = camB.build();

                if (mGoogleMap != null) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }

        } else {
            // A width of 0 means the map view has not been measured yet, so showDefault waits for
            // a pre-draw pass with a real width. onPreDraw returns true so drawing is never
            // cancelled, and the listener stays until the width is non-zero.
            if (googleMapView.getWidth() != 0) {
                showDefault();

            } else {
                googleMapView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        if (googleMapView.getWidth() != 0) {
                            showDefault();
                            googleMapView.getViewTreeObserver().removeOnPreDrawListener(this);
                        }

                        return true;
                    }
                });
            }
        }
    }

    /**
     * The box spans the max and min corners from StoreHelper and is applied with 10 px padding on
     * the UI thread.
     */
    private void showDefault() {
        if (mGoogleMap != null) {

            StoreHelper.StoreBounds bounds = StoreHelper
                    .getInstance(getContext())
                    .getBounds();

            final LatLngBounds.Builder builder = LatLngBounds.builder();
            builder.include(new LatLng(bounds.maxLat, bounds.maxLong));
            builder.include(new LatLng(bounds.minLat, bounds.minLong));
            final LatLngBounds llb = builder.build();

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(llb, 10));
                }
            });
        }
    }

    /**
     * Markers are hidden but kept in visibleMarkers, so addItemsToMap does not add duplicates
     * while they are hidden.
     */
    public void hideVisibleMarkers() {
        for (Map.Entry<String, Marker> entry : visibleMarkers.entrySet()) {
            entry.getValue().setVisible(false);
        }
    }

    /**
     * Each marker gets its own delayed call on a Handler bound to the calling thread's looper.
     * Google Maps shows only one info window at a time, so with several markers the last call to
     * run decides which window stays open.
     */
    public void showVisibleMarkers() {
        for (Map.Entry<String, Marker> entry : visibleMarkers.entrySet()) {
            final Marker  marker = entry.getValue();
            marker.setVisible(true);

            // reopen the marker's info window shortly after showing it
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    marker.showInfoWindow();
                }
            }, 100);
        }
    }

    private void addItemsToMap() {

        // Stores in the viewport get a marker, markers of stores that left it are removed.
        if (mGoogleMap != null) {
            // The visible bounds are read once per call and tested against every store.
            LatLngBounds latLngBounds = (mGoogleMap.getProjection().getVisibleRegion().latLngBounds);
            for (final Store item : mStores) {
                if (latLngBounds.contains(new LatLng(item.getLatitude(), item.getLongitude()))) {
                    if (!visibleMarkers.containsKey(item.getLatLang())) {
                        // The marker is added and its key written inside the runnable, so the key
                        // is set only once the runnable has run.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Marker marker = mGoogleMap.addMarker(getMarkerForItem(item));
                                // With a single store its info window opens at once, without a
                                // tap.
                                if (mStores.size() == 1) {
                                    marker.showInfoWindow();
                                }
                                // Marker key is latitude and longitude joined by a comma.
                                // Writing it back onto the Store lets findStoreForMarkerId and
                                // visibleMarkers use the same key.
                                String latLang = marker.getPosition().latitude + "," + marker.getPosition().longitude;
                                item.setLatLang(latLang);
                                visibleMarkers.put(latLang, marker);
                            }
                        });
                    }
                } else if (visibleMarkers.containsKey(item.getLatLang())) {
                    visibleMarkers.get(item.getLatLang()).remove();
                    visibleMarkers.remove(item.getLatLang());
                }
            }
        }
    }

    private MarkerOptions getMarkerForItem(Store item) {
        // The title joins zip code and city with a space, the snippet is the street, and the pin
        // uses the app's own drawable rather than the default marker.
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(item.getLatitude(), item.getLongitude())).title(item.getZipCode() + " " + item.getCity()).snippet(item.getStreet());
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
        return markerOptions;
    }
}
