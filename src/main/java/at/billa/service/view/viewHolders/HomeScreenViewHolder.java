/*
 * Caches the root group, label, icon and badge of a home-screen item, found once through
 * droidparts ViewUtils so an adapter can bind them without searching the layout again.
 */
package at.billa.service.view.viewHolders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bg.billa.app.R;

import com.readystatesoftware.viewbadger.BadgeView;

import org.droidparts.util.ui.ViewUtils;

public class HomeScreenViewHolder extends RecyclerView.ViewHolder {

	public ViewGroup root;

	public TextView label;
	public ImageView image;
	public BadgeView badgeView;

	public HomeScreenViewHolder(View view) {
		super(view);
		// ViewUtils.findViewById returns the view already typed to the field it is assigned to.
		root = ViewUtils.findViewById(view, R.id.view_item_homescreen);

		label = ViewUtils.findViewById(view, R.id.label);
		image = ViewUtils.findViewById(view, R.id.icon);
		badgeView = ViewUtils.findViewById(view, R.id.badgeView);
	}
}
