/*
 * Builds the "more" screen: it inflates a scrolling layout, binds its views through the droidparts
 * injector, and sets a title in the host's navigation toolbar. It then fills a legal-links list
 * and a social-links list from Config and shows a fixed version text. The tutorial switch, the
 * tracking switch and the app-rating button are wired in onResume, not onCreateView, so their
 * states are read again each time the screen returns. The fragment is registered on the droidparts
 * EventBus from onStart until onStop.
 */
package at.billa.service.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.activity.NavigationContainer;
import at.billa.service.activity.ShoppinglistTutorialActivity;
import at.billa.service.config.Config;
import at.billa.service.model.MoreInfoUrl;
import at.billa.service.utils.Tracker;
import at.billa.service.view.adapter.DividerItemDecoration;
import at.billa.service.view.adapter.MoreInfoRecycleAdapter;
import at.billa.service.webservices.KeyUtils;

import bg.billa.app.R;

import java.util.List;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.bus.EventBus;
import org.droidparts.util.L;
import org.droidparts.util.ui.ViewUtils;

public class MoreFragment extends TrackingFragment {

    /**
     * Both adapters are created in init during onCreateView and set to null in onStop and
     * onDestroy, while the lists still hold the adapter they were given.
     */
    private MoreInfoRecycleAdapter legalAdapter, socialAdapter;

    @InjectView(id = R.id.trackingLayout)
    private RelativeLayout trackingLayout;

    @InjectView(id = R.id.moreinfo_legal_list)
    private RecyclerView legalList;

    @InjectView(id = R.id.moreinfo_headline_legal)
    private LinearLayout headlineLegal;

    @InjectView(id = R.id.moreinfo_social_list)
    private RecyclerView socialList;

    @InjectView(id = R.id.moreinfo_headline_social)
    private LinearLayout headlineSocial;

    @InjectView(id = R.id.more_btn_app_rate)
    private LinearLayout btnAppRate;

    @InjectView(id = R.id.more_tv_version)
    private TextView version;

    @InjectView(id = R.id.more_sw_reset_ekl_tutorial)
    private SwitchCompat toggleEklTutorial;

    @InjectView(id = R.id.more_sw_tracking)
    private SwitchCompat toggleTracking;

    public static Fragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the root of fragment_more to be a ScrollView; any other root type
        // throws ClassCastException here.
        View root = (ScrollView) inflater.inflate(R.layout.fragment_more, container, false);
        // Injection must come before init and setVersion, since both dereference the injected
        // fields.
        Injector.inject(root, this);
        FragmentActivity activity = getActivity();
        if (activity instanceof NavigationContainer) {
            NavigationContainer navigationContainer = (NavigationContainer) activity;
            TextView tvTitle = ViewUtils.findViewById(navigationContainer.getToolbar(), R.id.toolbar_more_tv_title);

            // The toolbar_more layout is inflated into the custom content area only when no title
            // view is found, so returning to this screen does not stack copies.
            if (tvTitle == null) {
                // inflate() with attachToRoot returns the custom content container
                tvTitle = ViewUtils.findViewById(LayoutInflater.from(activity)
                        .inflate(R.layout.toolbar_more, navigationContainer.getToolbarCustomContent(), true),
                        R.id.toolbar_more_tv_title);
            }
            tvTitle.setText(R.string.moreinfo_title);
        }
        init();
        setVersion();
        return root;
    }

    @Override
    public void onTrackPageView() {
        Tracker.getInstance(getContext().getApplicationContext()).trackScreen("Mehr", "Mehr");
    }

    private void setVersion() {
        // The text is a fixed two-line literal rather than something read at runtime, so it has to
        // be edited by hand to change.
        version.setText("2.3.3\n62");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running setUpButton on each resume refreshes the switches, so a tutorial shown or a
        // tracking choice made elsewhere is reflected on return.
        setUpButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.registerAnnotatedReceiver(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        legalAdapter = null;
        socialAdapter = null;
        EventBus.unregisterAnnotatedReceiver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        legalAdapter = null;
        socialAdapter = null;
        EventBus.unregisterAnnotatedReceiver(this);
    }

    private void init() {
        // A LayoutManager can be attached to only one RecyclerView, which is why a second one is
        // created for the social list below.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        legalAdapter = new MoreInfoRecycleAdapter(getActivity());
        legalList.setLayoutManager(mLayoutManager);
        legalList.setAdapter(legalAdapter);
        legalList.setHasFixedSize(true);
        legalList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
        legalList.setItemAnimator(new DefaultItemAnimator());

        Config config = new Config(getContext());

        List<MoreInfoUrl> legalData = config.getLegalUrlData();
        // The headline is made visible only for non-null data, so an empty list still shows it,
        // while null leaves it as the layout defines it.
        if (legalData != null) {
            headlineLegal.setVisibility(View.VISIBLE);
            legalAdapter.setData(legalData);
            legalAdapter.notifyDataSetChanged();
        }

        mLayoutManager = new LinearLayoutManager(getContext());
        socialAdapter = new MoreInfoRecycleAdapter(getContext());
        socialList.setLayoutManager(mLayoutManager);
        socialList.setAdapter(socialAdapter);
        socialList.setHasFixedSize(true);
        socialList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
        socialList.setItemAnimator(new DefaultItemAnimator());
        List<MoreInfoUrl> socialData = config.getSocialUrlData();
        if (socialData != null) {
            headlineSocial.setVisibility(View.VISIBLE);
            socialAdapter.setData(socialData);
            socialAdapter.notifyDataSetChanged();
        }
    }

    private void setUpButton() {
        // The switch is on only when neither the shopping-list tutorial nor its detail tutorial
        // has been shown; if only the detail tutorial was shown, the OR is true and the switch is
        // off.
        toggleEklTutorial.setChecked(!(ShoppinglistTutorialActivity.Companion.wasEklShown(getContext()) || ShoppinglistTutorialActivity.Companion.wasEklDetailShown(getContext())));
        toggleEklTutorial.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Only switching on resets the tutorial flags; switching off does nothing, so the
            // switch cannot mark the tutorial as seen.
            if (isChecked) ShoppinglistTutorialActivity.Companion.resetTutorial(getContext());
        });
        // When tracking is forced the whole tracking row is hidden, though the switch below is
        // still set up.
        if (KeyUtils.forceAppTracking) {
            trackingLayout.setVisibility(View.GONE);
        }
        boolean trackingActivated = Tracker.getInstance(getContext()).getTrackingStatus();
        toggleTracking.setChecked(trackingActivated);
        toggleTracking.setOnCheckedChangeListener((compoundButton, isChecked) -> Tracker.getInstance(getContext()).setOptSetting(isChecked));
        btnAppRate.setOnClickListener(v -> {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(String.format("market://details?id=%s", getContext().getPackageName())));
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                L.e(e);
            }
        });
    }
}
