/*
 * Base holder for the voucher list, with nested item and header holders that each look up their
 * views once. The generic cast method lets VoucherRecycleAdapter get the concrete subtype it
 * expects for a view type without writing a cast.
 */
package at.billa.service.view.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bg.billa.app.R;

import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

public abstract class VoucherViewHolder extends SectionedViewHolder {

	public VoucherViewHolder(View itemView) {
		super(itemView);
	}

	/**
	 * Unchecked because of erasure: the real check happens where the result is assigned, which
	 * throws ClassCastException if the holder has the other subtype.
	 */
	@SuppressWarnings("unchecked")
	public <T extends VoucherViewHolder> T cast() {
		return (T) this;
	}

	public static final class VoucherItemViewHolder extends VoucherViewHolder {

		public TextView campaignText;
		public TextView description;
		public TextView validity;

		public View root;

		public VoucherItemViewHolder(View view) {
			super(view);
			campaignText = view.findViewById(R.id.voucher_campaign_text);
			description = view.findViewById(R.id.voucher_description);
			validity = view.findViewById(R.id.voucher_validity);
			// The row root is where the adapter sets the flat-index tag and the click listener.
			root = view.findViewById(R.id.vouchers_item);
		}
	}

	public static final class VoucherHeaderViewHolder extends VoucherViewHolder {

		public TextView campaignText;
		public TextView numCampaignText;
		public ImageView arrow;

		public View root;

		public VoucherHeaderViewHolder(View view) {
			super(view);
			campaignText = view.findViewById(R.id.voucher_campaign_text);
			numCampaignText = view
					.findViewById(R.id.voucher_campaign_number_text);
			arrow = view.findViewById(R.id.voucher_arrow_pointer);
			// The header root is where the adapter stores the section tag and the expand-toggle
			// click handler.
			root = view.findViewById(R.id.vouchers_item);
		}
	}

}
