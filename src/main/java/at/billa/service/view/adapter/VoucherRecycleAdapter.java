/*
 * Binds vouchers, grouped into named sections, to a sectioned RecyclerView, where each map entry
 * is one section whose key is the header text and whose list supplies the rows. A header shows its
 * key as HTML, a pluralized row count and an arrow whose rotation matches the expanded state, and
 * tapping the header toggles the section. A row shows campaign text, an optional description and a
 * validity line from getValidText. The validity line is hidden for campaign ids found in the
 * voucher ids from BillaProperties. Each row's root is tagged with its flat index across all
 * sections and gets the listener passed to setListener, so that listener must be set before rows
 * are bound.
 */
package at.billa.service.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.billa.service.importer.vtc.model.Voucher;
import at.billa.service.utils.IndexedLinkedHashMap;
import at.billa.service.utils.IndexedMap;
import at.billa.service.view.viewHolders.VoucherViewHolder;
import at.billa.service.webservices.BillaProperties;
import at.billa.service.webservices.ultis.CollectionUtils;

import bg.billa.app.R;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VoucherRecycleAdapter
		extends SectionedRecyclerViewAdapter<VoucherViewHolder> {

	private View.OnClickListener listener;
	/**
	 * Starts as an empty map, so there are no sections before setData is called.
	 */
	private IndexedMap<String, List<Voucher>> data = new IndexedLinkedHashMap<>();
	private Context context;
	/**
	 * Campaign ids whose rows hide the validity line, read once in the constructor.
	 */
	private String[] dateIds;
	/**
	 * Static, so every adapter instance shares one formatter that uses the default locale as it
	 * was when the class loaded.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy",
			Locale.getDefault());

	public VoucherRecycleAdapter(Context context) {
		this.dateIds = BillaProperties.getInstance().getVoucherIds();
		this.context = context;
	}

	/**
	 * A null argument is ignored and the previous map kept. No change notification is sent, so the
	 * caller must refresh the list.
	 */
	public void setData(IndexedMap<String, List<Voucher>> data) {
		if (data != null) {
			this.data = data;
		}
	}

	@Override
	public VoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View inflate;
		// Only the item type gets the row layout; every other view type gets the header layout and
		// header holder.
		if (viewType == SectionedRecyclerViewAdapter.VIEW_TYPE_ITEM) {
			inflate = inflater.inflate(R.layout.voucher_item, parent, false);
			return new VoucherViewHolder.VoucherItemViewHolder(inflate);
		} else {
			inflate = inflater.inflate(R.layout.voucher_header, parent, false);
			return new VoucherViewHolder.VoucherHeaderViewHolder(inflate);
		}
	}

	/**
	 * Sections have no footers.
	 */
	@Override
	public void onBindFooterViewHolder(VoucherViewHolder holder, int section) {
	}

	@Override
	public void onBindHeaderViewHolder(VoucherViewHolder holder, int section,
									   boolean expanded) {
		// Relies on onCreateViewHolder having built a header holder for non-item view types.
		VoucherViewHolder.VoucherHeaderViewHolder header = holder.cast();

		header.campaignText.setText(Html.fromHtml(data.getEntry(section).getKey()));

		int size = data.getValue(section).size();
		header.numCampaignText.setText(context.getResources().getQuantityString(R.plurals.campaignText, size, size));

		// The click handler reads the section back from this tag when it is clicked.
		header.root.setTag(section);
		header.arrow.setRotation(expanded ? 180 : 0);

		header.root.setOnClickListener(v-> {
			int sectionId = (int) v.getTag();
			// The rotation is worked out from the state before the toggle: a collapsed section
			// turns to 180 because it is about to expand.
			header.arrow.setRotation(!isSectionExpanded(sectionId) ? 180 : 0);
			toggleSectionExpanded(sectionId);
		});
	}

	/**
	 * If both timestamps are zero, the voucher has no range and gets the this-month text. If both
	 * lie in the future, a from–to range is shown. Otherwise the time left until validUntil is
	 * shown in the largest unit that is at least one. For example, 90 minutes left gives 0 days
	 * and 1 hour, so the hours text is used. 30 seconds left gives 0 minutes, so the voucher is
	 * invalid. TimeUnit truncates, so 1.9 days shows as 1 day.
	 */
	static CharSequence getValidText(Context context, Voucher voucher) {
		if (voucher.getValidUntil() == 0 && voucher.getValidFrom() == 0) {
			return context.getString(R.string.fragment_voucher_valit_for_this_month);
		}

		final long currentTime = Calendar.getInstance().getTimeInMillis();
		if (voucher.getValidFrom() > currentTime && voucher.getValidUntil() > currentTime) {
			// Only the end date goes through getValidDate's three-hour shift; the start is
			// formatted as it is.
			return context.getResources().getString(R.string.valid_from_to, format.format(new Date(voucher.getValidFrom())), getValidDate(voucher.getValidUntil()));
		} else {
			// The clock is read again for each unit, so these differences can be a few
			// milliseconds later than currentTime.
			long days = TimeUnit.MILLISECONDS.toDays(voucher.getValidUntil() - System.currentTimeMillis());
			if (days <= 0) {
				long hours = TimeUnit.MILLISECONDS.toHours(voucher.getValidUntil() - System.currentTimeMillis());
				if (hours <= 0) {
					long minutes = TimeUnit
							.MILLISECONDS
							.toMinutes(voucher.getValidUntil() - System.currentTimeMillis());

					if (minutes <= 0) {
						return context.getString(R.string.list_item_voucher_invalid);
					} else {
						return context.getString(R.string.list_item_voucher_valid_minutes, minutes);
					}
				} else {
					return context.getString(R.string.list_item_voucher_valid_hours, hours);
				}
			} else {
				return context.getString(R.string.list_item_voucher_valid_days, days);
			}
		}
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(VoucherViewHolder holder, final int section,
			int relativePosition, int absolutePosition) {

		VoucherViewHolder.VoucherItemViewHolder item = holder.cast();
		Voucher voucher = data.getValue(section).get(relativePosition);
		// The flat index is the sum of the sizes of all earlier sections plus the row position.
		// With sections of 3 and 2 vouchers, row 1 of section 1 gets tag 4.
		int currentIndex = 0;
		for (int i = 0; i < section; i++) {
			currentIndex += data.getValue(i).size();
		}

		item.root.setTag(currentIndex + relativePosition);
		item.root.setOnClickListener(listener);
		// A non-empty campaignTextValue takes precedence; otherwise campaignText is rendered as
		// HTML.
		if (!TextUtils.isEmpty(voucher.getCampaignTextValue())) {
			item.campaignText.setText(Html.fromHtml(voucher.getCampaignTextValue()));
		} else {
			item.campaignText.setText(Html.fromHtml(voucher.getCampaignText()));
		}

		if (voucher.getAppFeatureText() != null && !voucher.getAppFeatureText().isEmpty()) {
			item.description.setVisibility(View.VISIBLE);
			item.description.setText(voucher.getAppFeatureText());
		} else {
			item.description.setVisibility(View.GONE);
		}

		// The text is set before the visibility check, so it is computed even for rows whose
		// validity is then hidden.
		item.validity.setText(getValidText(context, voucher));

		if (hideDate(voucher.getCampaignId())) {
			item.validity.setVisibility(View.GONE);
		} else {
			item.validity.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Moves the time back three hours before formatting, so an end time between midnight and 03:00
	 * prints the previous day.
	 */
	private static String getValidDate(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.add(Calendar.HOUR_OF_DAY, -3);
		return format.format(calendar.getTime());
	}

	/**
	 * Returns true when any non-null id equals campaignId. It returns false when CollectionUtils
	 * reports the array empty.
	 */
	private boolean hideDate(String campaignId) {
		if (!CollectionUtils.isEmptyArray(dateIds)) {
			for (String id : dateIds) {
				if (id!=null&&id.equals(campaignId)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Returns the adapter's own map, so changes to it show up in later binds.
	 */
	public IndexedMap<String, List<Voucher>> getData() {
		return data;
	}

	@Override
	public int getSectionCount() {
		return data.size();
	}

	@Override
	public int getItemCount(int section) {
		// A null section list counts as zero rows.
		return data.getValue(section)==null?0:data.getValue(section).size();
	}
}
