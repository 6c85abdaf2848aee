/*
 * Holds the street and distance text views of a store row for an adapter to fill.
 */
package at.billa.service.view.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bg.billa.app.R;

public class StoreViewHolder extends RecyclerView.ViewHolder {

	public TextView storeStreet;
	public TextView storeDistance;

	public StoreViewHolder(View view) {
		super(view);
		storeStreet = view.findViewById(R.id.store_street);
		storeDistance = view.findViewById(R.id.store_distance);
	}
}
