/*
 * Caches the name text, icon and button container of a more-info row, so an adapter can fill them
 * and attach clicks without searching the layout again.
 */
package at.billa.service.view.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bg.billa.app.R;

public class MoreInfoViewHolder extends RecyclerView.ViewHolder {

	public TextView infoUrlName;
	public ImageView infoUrlIcon;
	public LinearLayout root;

	public MoreInfoViewHolder(View view) {
		super(view);
		infoUrlName = view.findViewById(R.id.moreinfo_item_name);
		infoUrlIcon = view.findViewById(R.id.moreinfo_item_icon);
		root = view.findViewById(R.id.more_btn);
	}
}
