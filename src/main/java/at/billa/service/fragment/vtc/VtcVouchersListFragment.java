/*
 * Lists vouchers grouped into sections in a RecyclerView and opens the detail pager when an item
 * is tapped. The list is reloaded through loader 100 on each resume and again whenever an
 * IMPORT_VOUCHER_DONE event arrives. After each load the first non-empty section stays expanded
 * and every other non-empty section is collapsed. Users who are not logged in are sent to the
 * overview.
 */
package at.billa.service.fragment.vtc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.activity.NavigationContainer;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.importer.vtc.UpdateTimes;
import at.billa.service.importer.vtc.model.Voucher;
import at.billa.service.utils.IndexedMap;
import at.billa.service.view.adapter.VoucherRecycleAdapter;

import bg.billa.app.R;

import java.util.List;

import org.droidparts.Injector;
import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.annotation.inject.InjectView;

import solid.stream.Stream;

public class VtcVouchersListFragment extends VtcVouchersFragment {

    @InjectView(id = R.id.vouchers_list)
    private RecyclerView mVouchersListView;

    @InjectView(id = R.id.empty_view)
    private TextView emptyView;

    private VoucherRecycleAdapter mAdapter;

    public static Fragment newInstance() {
        return new VtcVouchersListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vouchers_list, container, false);
        Injector.inject(view, this);
        // init needs the views injected on the line above.
        init();
        return view;
    }

    public void init() {

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mVouchersListView.setLayoutManager(layoutManager);

        mAdapter = new VoucherRecycleAdapter(getActivity());
        mAdapter.setListener(listener);
        // Sections with no vouchers get no header.
        mAdapter.shouldShowHeadersForEmptySections(false);
        mVouchersListView.setAdapter(mAdapter);

        mVouchersListView.setHasFixedSize(true);
        mVouchersListView.setItemAnimator(new DefaultItemAnimator());

        // Set up here so mCallback exists before onResume restarts the loader.
        setCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When not logged in, the screen is replaced by the overview and the return skips the
        // load.
        if (!LoginHelper.getInstance(getActivity()).isLogIn()) {
            ((NavigationContainer) getActivity()).replaceContent(new VtcOverviewFragment());
            return;
        }

        // forceLoad starts a fresh load on every resume, even if the restarted loader could reuse
        // data.
        getLoaderManager().restartLoader(100, null, mCallback).forceLoad();

        UpdateTimes times = UpdateTimes.getInstance(getActivity());
        // Footer shows when vouchers were last updated, in readable form.
        setUpdateFooterDate(times.getLastupdateVoucherReadable());
    }

    /**
     * Called when the event bus posts IMPORT_VOUCHER_DONE, so newly imported vouchers are loaded
     * right away.
     */
    @ReceiveEvents(name = "IMPORT_VOUCHER_DONE")
    private void importDone() {
        // Destroys loader 100 while it is still running, so restarting it does not deliver data
        // from the load that began before the import.
        if (getLoaderManager().hasRunningLoaders()) {
            getLoaderManager().destroyLoader(100);
        }
        getLoaderManager().restartLoader(100, null, mCallback).forceLoad();
    }

    private void validateVoucher(IndexedMap<String, List<Voucher>> data) {
    }

    @Override
    protected void onLoadFinished(IndexedMap<String, List<Voucher>> data) {

        // A null result shows the empty view and hides the list.
        if (data != null) {

            validateVoucher(data);

            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
            mVouchersListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            //Expand first group and collapse others
            if (mAdapter != null && mAdapter.getData() != null && mAdapter.getItemCount() > 0) {

                // Index of the first section with at least one voucher, or 0 if there is none; for
                // sections [A:[], B:[v1], C:[v2,v3]] this gives 1.
                final Integer expandingPosition = Stream.stream(mAdapter.getData().values())
                        .index()
                        .filter(stringListIndexed -> stringListIndexed.value != null && stringListIndexed.value.size() > 0)
                        .first()
                        .map(stringListIndexed -> stringListIndexed.index).or(0);

                // Continuing that example, only C (index 2) is collapsed; empty section A is
                // skipped and B stays open.
                Stream.stream(mAdapter.getData().values())
                        .index()
                        .filter(stringListIndexed -> stringListIndexed.value.size() > 0 && stringListIndexed.index != expandingPosition)
                        .forEach(stringListIndexed -> {
                            try {
                                mAdapter.collapseSection(stringListIndexed.index);
                            } catch (Exception e) {
                            }
                        });
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            mVouchersListView.setVisibility(View.GONE);
        }

    }

    /**
     * The adapter stores each item's position in its view tag, and the tap pushes a detail pager
     * that opens at that position.
     */
    private View.OnClickListener listener = view -> {
        FragmentActivity activity = getActivity();
        if (activity instanceof NavigationContainer) {
            int position = (int) view.getTag();
            ((NavigationContainer) activity).addContent(VtcVoucherDetailsFragment.newInstance(position), true);
        }
    };

}
