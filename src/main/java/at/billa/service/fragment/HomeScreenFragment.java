/*
 * Builds the home screen from Config: up to four SwipeView slots at the top and a horizontal list
 * at the bottom, both rebuilt when a CONFIG_UPDATE_FINISH or MESSAGE_LOGIN_STATE_CHANGED event
 * arrives while the fragment is started. Taps on list items come back through openRoute, which
 * sends a logged-out user to the login route for login-only items. On each resume with a network
 * connection it refreshes countries. For a logged-in user it then checks membership and refreshes
 * customer and VTC data; for a logged-out user with a stored account it refreshes the customer
 * through the existing auth token.
 */
package at.billa.service.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.config.Config;
import at.billa.service.config.ISwipeViewConfig;
import at.billa.service.importer.login.CustomerTask;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.importer.vtc.task.VtcImportTask;
import at.billa.service.utils.InActiveMemberManager;
import at.billa.service.utils.NetworkUtils;
import at.billa.service.utils.OkHttp3Downloader;
import at.billa.service.utils.RouterConfig;
import at.billa.service.utils.Tracker;
import at.billa.service.view.SwipeView;
import at.billa.service.view.adapter.HomeScreenRecyclerAdapter;
import at.billa.service.webservices.general.AccountManagerWrapper;
import at.billa.service.webservices.ultis.CollectionUtils;
import at.service.rewe.bizapi.model.Customer;

import bg.billa.app.R;

import bolts.Continuation;
import bolts.Task;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.droidparts.Injector;
import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.bus.EventBus;

public class HomeScreenFragment extends TrackingFragment implements HomeScreenRecyclerAdapter.ClickReceiver {

    @InjectView(id = R.id.action_one)
    private SwipeView actionOne;

    @InjectView(id = R.id.action_two)
    private SwipeView actionTwo;

    @InjectView(id = R.id.action_three)
    private SwipeView actionThree;

    @InjectView(id = R.id.action_four)
    private SwipeView actionFour;

    @InjectView(id = R.id.fragment_home_rv_bottom)
    private RecyclerView bottomList;

    /**
     * Created in onAttach, so it exists before onCreateView first calls updateData.
     */
    private Config config;

    private AccountManagerWrapper accountManagerWrapper;


    @InjectDependency
    private Picasso picasso;

    @InjectDependency
    private OkHttp3Downloader downloader;

    /**
     * Created in onCreateView and used in onResume, which runs after the view has been created.
     */
    private VtcImportTask vtcImportTask;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        config = new Config(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so events posted while the fragment is
        // stopped do not reach updateData.
        EventBus.registerAnnotatedReceiver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unregisterAnnotatedReceiver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        Injector.inject(view, this);

        vtcImportTask = new VtcImportTask(getActivity());

        accountManagerWrapper = new AccountManagerWrapper(getActivity());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        bottomList.setLayoutManager(layoutManager);

        // Fills the slots and the list once right away; later refreshes come only from the events
        // updateData receives.
        updateData(null);
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        actionOne.onPause();
        actionTwo.onPause();
        actionThree.onPause();
        actionFour.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        actionOne.onResume();
        actionTwo.onResume();
        actionThree.onResume();
        actionFour.onResume();

        // Nothing is refreshed offline, and the login and membership checks below also wait for a
        // connection.
        if (NetworkUtils.isConnected(getContext())) {
            vtcImportTask.updateCountries();

            if (LoginHelper.getInstance(getActivity()).isLogIn()) {
                // A logged-in user who is no longer an activated member is logged out at once and
                // shown the inactive dialog, with no request for the customer.
                if (!LoginHelper.getInstance(getContext()).isActivatedMember()) {
                    LoginHelper.getInstance(getContext()).logout();
                    new InActiveMemberManager(getContext()).getInactivDialog().show();
                } else {
                    // The continuation runs on the UI thread so it can show dialogs. Activation is
                    // checked again against the refreshed customer, and VTC data is imported only
                    // for a non-null result from a member who is still active.
                    // The continuation runs after the request, when the user may have left the
                    // screen, so it keeps the context of now.
                    Context context = getContext();
                    new CustomerTask().updateAndGetCustomer(getActivity()).continueWith(
                            (Continuation<Customer, Void>) task -> {
                                // The token lookup and the customer update it starts run whether
                                // or not the refreshed customer is null; the token passed in is
                                // not used.
                                accountManagerWrapper.peekAuthTokenAsync(customerToken -> {
                                    // update user data after login
                                    new CustomerTask().updateCustomerAsyncWithExistingAuthToken(context);
                                    return null;
                                });
                                if (task.getResult() != null) {
                                    if (!LoginHelper.getInstance(context).isActivatedMember()) {
                                        LoginHelper.getInstance(context).logout();
                                        new InActiveMemberManager(context).getInactivDialog().show();
                                    } else {
                                        vtcImportTask.updateAllVtcData(picasso, downloader);
                                    }
                                }
                                return null;
                            }, Task.UI_THREAD_EXECUTOR);
                }
            } else {
                // A cached token lets the customer update start at once. When an account exists
                // but no token is cached, the token is fetched first and the update starts in its
                // callback. Without an account nothing happens.
                if (accountManagerWrapper.peekAuthToken() != null && accountManagerWrapper.isExistAccount()) {
                    new CustomerTask().updateCustomerAsyncWithExistingAuthToken(getContext());
                } else if (accountManagerWrapper.isExistAccount()) {
                    accountManagerWrapper.peekAuthTokenAsync(customerToken -> {
                        new CustomerTask().updateCustomerAsyncWithExistingAuthToken(getContext());
                        return null;
                    });
                }
            }
        }
    }

    @ReceiveEvents(name = {"CONFIG_UPDATE_FINISH", "MESSAGE_LOGIN_STATE_CHANGED"})
    private void updateData(String action) {
        updateActions();
        updateList();
    }

    private void updateList() {
        // An empty bottom config leaves the current adapter in place; otherwise a new adapter
        // replaces it, with this fragment as its click receiver.
        if (!CollectionUtils.isEmpty(config.getHomeScreenConfigBottom(getContext()))) {
            bottomList.setAdapter(new HomeScreenRecyclerAdapter(this, config.getHomeScreenConfigBottom(getContext())));
        }
    }

    private void updateActions() {
        // Only indexes 0 to 3 are read, so entries after the fourth are never shown.
        List<ISwipeViewConfig> topActionConfig = config.getHomeScreenConfigTop(getContext());

        setConfig(actionOne, topActionConfig, 0);
        setConfig(actionTwo, topActionConfig, 1);
        setConfig(actionThree, topActionConfig, 2);
        setConfig(actionFour, topActionConfig, 3);
    }

    private void setConfig(SwipeView view, List<ISwipeViewConfig> configList, int position) {
        // Slots beyond the list are hidden. With two entries, for example, actionThree and
        // actionFour become GONE; a slot that has an entry again shows again.
        if (configList.size() > position) {
            view.setConfig(configList.get(position));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void openRoute(ISwipeViewConfig config) {
        // A login-only route chosen while logged out opens the inapp/login route instead, and this
        // method does not open the chosen route afterwards.
        if (config.isLoginOnly() && !LoginHelper.getInstance(getContext()).isLogIn()) {
            config.getRoutingUrl();
            RouterConfig.getInstance().open(getActivity(), "inapp/login");
        } else {
            RouterConfig.getInstance().open(getActivity(), config.getRoutingUrl());
        }
    }

    @Override
    public void onTrackPageView() {
        Tracker.getInstance(getContext().getApplicationContext()).trackScreen("Homepage", "Homepage");
    }
}
