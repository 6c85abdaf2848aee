/*
 * Keeps the item-name text and delete icon of a shopping item row, so an adapter can bind them
 * directly.
 */
package at.billa.service.view.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bg.billa.app.R;

public class ShopItemViewHolder extends RecyclerView.ViewHolder {

	public TextView shopItemNameTV;
	public ImageView deleteItem;

	public ShopItemViewHolder(View view) {
		super(view);
		shopItemNameTV = view.findViewById(R.id.shop_item_name_tv);
		deleteItem = view.findViewById(R.id.delete_shopping_item);
	}
}
