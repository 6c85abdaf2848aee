/*
 * Shows stores as rows of address and distance, and a tap on either text opens that store's
 * details. setData copies the given stores into the adapter's own list and does not notify the
 * RecyclerView, so the caller must.
 */
package at.billa.service.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.activity.NavigationContainer;
import at.billa.service.fragment.store.DetailsStoreFragment;
import at.billa.service.importer.store.model.Store;
import at.billa.service.view.viewHolders.StoreViewHolder;

import bg.billa.app.R;

import java.util.ArrayList;
import java.util.List;

public class StoresRecycleAdapter extends RecyclerView.Adapter<StoreViewHolder> {


    private List<Store> data = new ArrayList<>();

    private Context mContext;

    public StoresRecycleAdapter(Context c) {
        mContext = c;
    }

    /**
     * Later changes to the caller's list do not reach the adapter, because the elements are
     * copied.
     */
    public void setData(List<Store> stores) {
        data.clear();
        data.addAll(stores);
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_item, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StoreViewHolder holder, final int position) {
        final Store model = data.get(position);
        // The address is shown as street, a comma, then zip code and city separated by a space.
        holder.storeStreet.setText(model.getStreet() + ", " + model.getZipCode() + " " + model.getCity());

        // A distance of zero or less shows "-" instead of a number.
        if (model.getDistance() > 0) {
            // getDistance() / 1000 is formatted with two decimals after a leading space, so a
            // distance of 1534 shows as " 1.53".
            holder.storeDistance.setText(mContext.getResources().getString(R.string.storeDistanceFormat, String.format(" %4.2f", model.getDistance() / 1000)));
        } else {
            holder.storeDistance.setText(mContext.getResources().getString(R.string.storeDistanceFormat, "-"));
        }

        // Both text views open the same details, so a tap anywhere on the text works.
        holder.storeStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceWithDetails(model);
            }
        });

        holder.storeDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceWithDetails(model);
            }
        });

    }

    /**
     * The details open over the list, on the back stack: in a NavigationContainer's content, in
     * other hosts (the other versions' store finder) in the screen's fragment container.
     */
    private void replaceWithDetails(Store model) {
        Fragment fr = DetailsStoreFragment.newInstance(model);
        if (mContext instanceof NavigationContainer) {
            ((NavigationContainer) mContext).addContent(fr, true);
        } else {
            ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, fr).addToBackStack("").commit();
        }
    }


    @Override
    public int getItemCount() {
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }
}
