/*
 * Shows the details of one store, passed in as a Parcelable argument: address, business hours,
 * parking and charging icons, phone number, and an embedded MapFragment with that store as its
 * only entry. newInstance puts the store in the arguments. onCreateView builds the view and reads
 * the store back. Each onResume adjusts the activity's shared toolbar, then setData fills the
 * views, creates a new map fragment and wires the listeners to it. The toolbar views are kept in
 * fields so onDestroyView can show them again. A show/hide button collapses the details panel, and
 * a layout transition listener brings the map markers back.
 */
package at.billa.service.fragment.store;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import at.billa.service.activity.NavigationContainer;
import at.billa.service.fragment.TrackingFragment;
import at.billa.service.importer.store.model.Store;
import at.billa.service.utils.AndroidUtils;
import at.billa.service.utils.StringUtils;
import at.billa.service.utils.Tracker;

import bg.billa.app.R;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.ui.ViewUtils;

public class DetailsStoreFragment extends TrackingFragment {

	@InjectView(id = R.id.details_store_container_view)
	private LinearLayout detailsStoreContainerView;

	@InjectView(id = R.id.details_store_parking)
	private ImageView detailsStoreParkingView;

	@InjectView(id = R.id.details_store_electro)
	private ImageView detailsStoreElectroView;

	@InjectView(id = R.id.details_store_phone_button)
	private RelativeLayout callButton;

	@InjectView(id = R.id.details_store_phone_num)
	private TextView detailsStorePhoneButtonNum;

	@InjectView(id = R.id.details_store_route_button)
	private RelativeLayout routeButton;

	@InjectView(id = R.id.details_store_show_hide_button)
	private RelativeLayout showHideButton;

	@InjectView(id = R.id.details_store_show_hide_button_source)
	private ImageView showHideButtonSource;

	@InjectView(id = R.id.details_store_map_view)
	private RelativeLayout detailsStoreMapView;

	/**
	 * Not injected: onCreateView inflates it separately and adds it to the container view. The
	 * show/hide button toggles its visibility between VISIBLE and GONE.
	 */
	private LinearLayout detailsStoreView;

	@InjectView(id = R.id.store_details_street)
	private TextView streetTextView;

	@InjectView(id = R.id.store_details_city)
	private TextView cityTextView;

	@InjectView(id = R.id.store_details_zip)
	private TextView zipTextView;

	@InjectView(id = R.id.details_store_working_time)
	private TextView workingTimeTextView;

	@InjectView(id = R.id.workingHoursView)
	private LinearLayout workingHoursView;

	/**
	 * These four views belong to the activity's toolbar, not to this fragment. setUpToolbar finds
	 * them or inflates them, and onDestroyView uses the references to restore them.
	 */
	private SearchView mSearchBar;
	private ImageView mSearchButton;
	private ImageView menuButton;
	private TextView mTitleView;

	private Store mStore;

	/**
	 * Kept so the next initListeners call can remove this listener before it adds a new one.
	 */
	private LayoutTransition.TransitionListener transitionListener;

	/**
	 * The "STORE_KEY" key must match the one read in onCreateView. Creating the fragment any other
	 * way leaves getArguments() null.
	 */
	public static Fragment newInstance(Store store) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("STORE_KEY", store);
		Fragment fragment = new DetailsStoreFragment();
		fragment.setArguments(bundle);
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_store_details, container, false);

		// The container is passed only for layout params, with attachToRoot false, because the
		// panel is added by hand below.
		detailsStoreView = (LinearLayout) inflater.inflate(R.layout.details_store_view, container, false);

		ViewGroup mapViewGroup = rootView.findViewById(R.id.details_store_container_view);
		// Index 0 puts the panel before the container's other children. Adding it before
		// Injector.inject means injected ids inside the panel layout can also be found from
		// rootView.
		mapViewGroup.addView(detailsStoreView, 0);

		Injector.inject(rootView, this);

		// The panel starts visible, so the toggle arrow starts pointing up, matching the VISIBLE
		// branch of the show/hide listener.
		showHideButtonSource.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.arrow_up));

		mStore = (Store) getArguments().get("STORE_KEY");

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, since the toolbar is shared with the activity and onDestroyView
		// changes it.
		setUpToolbar();

		// With no store, no data is filled, no map fragment is added and no listeners are set.
		if (mStore != null) {
			setData();
		}
	}

	@Override
	public void onTrackPageView() {
		Tracker.getInstance(getContext().getApplicationContext())
				.trackScreen("FilialfinderFiliale", "Filialfinder");
	}

	/**
	 * Does nothing unless the activity is a NavigationContainer. Each of the four views is first
	 * looked up in the toolbar. Only if it is missing is toolbar_stores inflated and attached into
	 * the custom content, and the view is taken from that new copy.
	 */
	private void setUpToolbar() {
		if (getActivity() instanceof NavigationContainer) {
			NavigationContainer navigationContainer = (NavigationContainer) getActivity();

			mSearchBar = ViewUtils.findViewById(navigationContainer.getToolbar(), R.id.toolbar_sv_search);

			if (mSearchBar == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view = inflater.inflate(R.layout.toolbar_stores, navigationContainer.getToolbarCustomContent(), true);

				mSearchBar = ViewUtils.findViewById(view, R.id.toolbar_sv_search);

			}

			if (mSearchBar != null) {
				// Collapses the search action view before hiding it.
				mSearchBar.onActionViewCollapsed();
				mSearchBar.setVisibility(View.GONE);
			}

			menuButton = ViewUtils.findViewById(navigationContainer.getToolbar(),
					R.id.toolbar_stores_menu);

			if (menuButton == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view = inflater.inflate(R.layout.toolbar_stores, navigationContainer.getToolbarCustomContent(), true);

				menuButton = ViewUtils.findViewById(view, R.id.toolbar_stores_menu);
			}

			// Unlike the search bar, there is no null check here. The id is expected in
			// toolbar_stores.
			menuButton.setVisibility(View.GONE);

			mSearchButton = ViewUtils.findViewById(navigationContainer.getToolbar(),
					R.id.toolbar_iv_search);

			if (mSearchButton == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view = inflater.inflate(R.layout.toolbar_stores, navigationContainer.getToolbarCustomContent(), true);

				mSearchButton = ViewUtils.findViewById(view, R.id.toolbar_iv_search);
			}

			mSearchButton.setVisibility(View.GONE);

			mTitleView = ViewUtils.findViewById(navigationContainer.getToolbar(), R.id.toolbar_search_title);

			if (mTitleView == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view = inflater.inflate(R.layout.toolbar_stores, navigationContainer.getToolbarCustomContent(), true);

				mTitleView = ViewUtils.findViewById(view, R.id.toolbar_search_title);
			}

			mTitleView.setText(R.string.stores_title);
			mTitleView.setVisibility(View.VISIBLE);


		}
	}

	/**
	 * Makes the search icon, menu and title visible again after setUpToolbar changed them. The
	 * search bar is not made visible here.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mSearchButton != null) {
			mSearchButton.setVisibility(View.VISIBLE);
		}
		if (menuButton != null) {
			menuButton.setVisibility(View.VISIBLE);
		}
		if (mTitleView != null) {
			mTitleView.setVisibility(View.VISIBLE);
		}
	}

	private void setData() {
		streetTextView.setText(mStore.getStreet());
		// Zip and city share one line. For example, zip "1010" and city "Wien" give "1010 Wien".
		zipTextView.setText(mStore.getZipCode() + " " + mStore.getCity());
		cityTextView.setText(mStore.getCity());

		if (mStore.getBusinessHours() != null) {
			workingHoursView.setVisibility(View.VISIBLE);
			// Business hours come as HTML. The text is parsed again, as plain text, for the spoken
			// content description that StringUtils builds.
			workingTimeTextView.setText(Html.fromHtml(mStore.getBusinessHours()));
			workingTimeTextView.setContentDescription(StringUtils.getDaysContentDescription
					(Html.fromHtml(mStore.getBusinessHours()).toString(), getActivity().getApplicationContext()));
		} else {
			workingHoursView.setVisibility(View.GONE);
		}

		// parking
		if (mStore.getParkingSpots() < 1) {
			detailsStoreParkingView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.parking_grey));
			detailsStoreParkingView.setAlpha(0.5f);
			detailsStoreParkingView.setContentDescription(getResources().getString(R.string.no_park_space));
		} else {
			detailsStoreParkingView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.parking));
			detailsStoreParkingView.setContentDescription(getResources().getString(R.string.park_space));
		}

		// electro
		if (mStore.getPowerStationPaid() > 0 || mStore.getPowerStationFree() > 0) {
			detailsStoreElectroView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.electro));
			detailsStoreElectroView.setContentDescription(getResources().getString(R.string.electro));
		} else {
			detailsStoreElectroView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.electro_grey));
			detailsStoreElectroView.setContentDescription(getResources().getString(R.string.no_electro));
			detailsStoreElectroView.setAlpha(0.5f);
		}

		// Area code and number are joined with a space. callStore builds the same string into the
		// dial URI.
		detailsStorePhoneButtonNum.setText(mStore.getPhoneAreaCode() + " " + mStore.getPhoneNr());

		List<Store> storeList = new ArrayList<>();
		storeList.add(mStore);

		// The provider name is empty because this Location only carries the store's coordinates to
		// the map.
		Location loc = new Location("");
		loc.setLatitude(mStore.getLatitude());
		loc.setLongitude(mStore.getLongitude());

		// The one-element list makes the store the only entry given to the map.
		final MapFragment mapFragment = (MapFragment) MapFragment.newInstance(storeList, loc, true);

		initListeners(mapFragment);

		FragmentManager fragMan = getFragmentManager();
		FragmentTransaction transaction = fragMan.beginTransaction();
		// Every setData call replaces the map at details_map_view with a new fragment under the
		// same tag. It goes through getFragmentManager(), not a child manager.
		transaction.replace(R.id.details_map_view, mapFragment, "detailFragment");
		transaction.commit();

	}

	/**
	 * The listeners capture this exact mapFragment. They are set again on each setData call, so
	 * they always point at the current map.
	 */
	private void initListeners(final MapFragment mapFragment) {
		callButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				callStore();
			}
		});
		routeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				showRoute();
			}
		});
		showHideButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Both branches hide the markers first. The transition listener shows them again
				// when the map view's layout change ends.
				if (detailsStoreView.getVisibility() == View.GONE) {
					mapFragment.hideVisibleMarkers();
					detailsStoreView.setVisibility(View.VISIBLE);
					showHideButtonSource.setBackground(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.arrow_up));
				} else {
					mapFragment.hideVisibleMarkers();
					// The Handler is made on the click's thread, the main thread, so the runnable
					// runs there. It hides the panel and flips the arrow down 100 ms later.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							detailsStoreView.setVisibility(View.GONE);
							showHideButtonSource.setBackground(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.arrow_down));
						}
					}, 100);
				}
			}
		});

		// getLayoutTransition() returns null unless the container has a LayoutTransition, so the
		// layout must enable one for this call to work. Each resume brings a new map fragment, so
		// the listener of the one before is removed.
		detailsStoreContainerView.getLayoutTransition().removeTransitionListener(transitionListener);
		transitionListener = new LayoutTransition.TransitionListener() {
			@Override
			public void startTransition(LayoutTransition transition,
										ViewGroup container, View view, int transitionType) {

			}

			@Override
			public void endTransition(LayoutTransition transition,
									  ViewGroup container, View view, int transitionType) {
				// Only the transition of the map view's own layout brings the markers back.
				// Transitions of other children are ignored.
				if (view.getId() == detailsStoreMapView.getId()) {
					mapFragment.showVisibleMarkers();
				}
			}
		};
		detailsStoreContainerView.getLayoutTransition().addTransitionListener(transitionListener);
	}

	public void callStore() {
		// ACTION_DIAL only opens the dialer with the number filled in. The user still has to place
		// the call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + mStore.getPhoneAreaCode() + " " + mStore.getPhoneNr()));
		AndroidUtils.startActivity(getContext(), intent);
	}

	public void showRoute() {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("http://maps.google.com/maps?daddr=" + mStore.getLatitude() + "," + mStore.getLongitude()));
		// The explicit class name sends the intent to the Google Maps app's activity rather than
		// letting the system choose a handler.
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		AndroidUtils.startActivity(getContext(), intent);

	}
}
