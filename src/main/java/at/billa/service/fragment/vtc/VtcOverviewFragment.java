/*
 * Shows the VTC menu as a grid built by VtcGridViewItemBuilder and routes a tapped item through
 * RouterConfig. When the user is logged out, items marked login-only open LoginActivity first.
 * Their routing is kept as afterLoginAction and runs only when that activity returns RESULT_OK for
 * request 100. The grid is rebuilt on each resume and whenever the login state changes or a
 * voucher import finishes. Inside a NavigationContainer it also sets the activity's background
 * from the config.
 */
package at.billa.service.fragment.vtc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import at.billa.service.activity.LoginActivity;
import at.billa.service.activity.NavigationContainer;
import at.billa.service.config.Config;
import at.billa.service.config.ISwipeViewConfig;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.utils.RouterConfig;
import at.billa.service.utils.VtcGridViewItemBuilder;
import at.billa.service.view.adapter.VtcGridViewAdapter;

import bg.billa.app.R;

import org.droidparts.annotation.bus.ReceiveEvents;

public class VtcOverviewFragment extends VtcFragment implements AdapterView.OnItemClickListener {

    private Runnable afterLoginAction;
    private GridView grid;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        grid = (GridView) inflater.inflate(R.layout.fragment_vtc_overview, container, false);
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume, because the item list is built fresh from the current context
        // each time.
        setAdapter();
        FragmentActivity activity = getActivity();
        if (activity instanceof NavigationContainer) {
            Config config = new Config(activity);
            String backgroundImage = config.getBackgroundVtc();
            ((NavigationContainer) activity).setBackground(backgroundImage);
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.vtc_overview_title);
    }

    private void setAdapter() {
        // grid is set only once onCreateView has run; before that, nothing happens.
        if (grid != null) {
            VtcGridViewAdapter adapter = new VtcGridViewAdapter(getContext(),
                    VtcGridViewItemBuilder.newInstance(getContext()).getList());
            grid.setAdapter(adapter);
        }
    }

    /**
     * The event bus calls this only while the fragment is registered, between onResume and
     * onPause. Each event builds a fresh item list and adapter.
     */
    @ReceiveEvents(name = {"MESSAGE_LOGIN_STATE_CHANGED", "IMPORT_VOUCHER_DONE"})
    public void updateGrid() {
        if (grid != null) {
            VtcGridViewAdapter adapter = new VtcGridViewAdapter(getContext(),
                    VtcGridViewItemBuilder.newInstance(getContext()).getList());
            grid.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        ISwipeViewConfig item = (ISwipeViewConfig) parent.getItemAtPosition(position);
        // Login is required only for login-only items when no user is logged in; every other item
        // opens at once.
        if (item.isLoginOnly() && !(LoginHelper.getInstance(getActivity()).isLogIn())) {
            // open the target once the login has succeeded
            afterLoginAction = new Runnable() {
                @Override
                public void run() {
                    RouterConfig.getInstance().open(view.getContext(), item.getRoutingUrl());
                }
            };
            // Request code 100 must match the check in onActivityResult.
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 100);
        } else {
            RouterConfig.getInstance().open(view.getContext(), item.getRoutingUrl());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == FragmentActivity.RESULT_OK) {
            if (afterLoginAction != null) {
                afterLoginAction.run();
                // Cleared after running, so the target opens only once per successful login.
                afterLoginAction = null;
            }
        }
    }
}
