/*
 * Fills a grid with one cell per ISwipeViewConfig, showing its label and letting the config put
 * its icon on the cell's image view. When LoginHelper reports no login, cells of login-only
 * configs also get a lock badge at the bottom right of the icon.
 */
package at.billa.service.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import at.billa.service.config.ISwipeViewConfig;
import at.billa.service.importer.login.LoginHelper;

import bg.billa.app.R;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.List;

@SuppressLint("ViewHolder")
public class VtcGridViewAdapter extends ArrayAdapter<ISwipeViewConfig> {

	private LayoutInflater inflater;

	public VtcGridViewAdapter(Context context,
			List<ISwipeViewConfig> objects) {
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ISwipeViewConfig config = getItem(position);
		// convertView is ignored and a new cell is inflated on every call, so no badge or icon
		// from an earlier position carries over.
		convertView = inflater
				.inflate(R.layout.view_griditem_vtc, parent, false);
		TextView title = convertView
				.findViewById(R.id.view_gridview_tv);
		title.setVisibility(View.VISIBLE);
		title.setText(config.getLabel());
		config.setIcon(
				convertView.findViewById(R.id.view_gridview_iv));
		if (!LoginHelper.getInstance(getContext()).isLogIn() && config
				.isLoginOnly()) {
			addBadge(convertView.findViewById(R.id.view_gridview_iv));
		}
		return convertView;
	}

	/**
	 * BadgeView attaches to the target view, and show makes the lock drawable visible with no
	 * margin.
	 */
	private void addBadge(View view) {
		BadgeView badgeView = new BadgeView(getContext(), view);
		badgeView.setBackgroundResource(R.drawable.icon_lock);
		badgeView.setBadgeMargin(0);
		badgeView.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
		badgeView.show();
	}
}
