/*
 * Caches the views of a swipeable shopping-item row: name and amount texts, a checkbox, an image,
 * the action and delete areas revealed by swiping, and an inline title editor. The constructor
 * registers the holder as the editor's back-press callback. Pressing back while editing therefore
 * leaves edit mode: the editor is cleared and hidden, and the normal row views are shown again.
 * The registration is made once per holder and stays in place when the holder is rebound to
 * another item.
 */
package at.billa.service.view.viewHolders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.view.FocusingEditText;

import bg.billa.app.R;

import com.daimajia.swipe.SwipeLayout;

public class ShopItemViewSwipeHolder extends RecyclerView.ViewHolder implements
		FocusingEditText.PressBackCallBack {

	public SwipeLayout swipeLayout;

	public ImageView deleteButton;
	public ImageView cameraButton;
	public ImageView editButton;
	public ImageView itemImage;

	public TextView shopItemNameTV;
	public TextView shopItemAmountTV;

	public CheckBox itemSelector;
	public View divider;

	public LinearLayout shopItemInfo;
	public LinearLayout actionsListView;
	public LinearLayout deleteListView;

	public FocusingEditText itemTitleET;

	public View rootView;

	@Override
	public void onPressBack() {
		// Clearing the editor discards the unsaved text, so the next edit starts empty.
		itemTitleET.setText("");
		itemTitleET.setVisibility(View.GONE);
		shopItemNameTV.setVisibility(View.VISIBLE);
		shopItemAmountTV.setVisibility(View.VISIBLE);
		itemSelector.setVisibility(View.VISIBLE);
		// The image is shown again only when it has a drawable; otherwise its visibility stays as
		// it was.
		if(itemImage.getDrawable() != null) {
			itemImage.setVisibility(View.VISIBLE);
		}
	}

	public ShopItemViewSwipeHolder(View view) {
		super(view);
		swipeLayout = view.findViewById(R.id.shopping_item_swipe);
		shopItemNameTV = view.findViewById(R.id.shop_item_name_tv);
		shopItemAmountTV = view.findViewById(R.id.shop_item_amount_tv);
		actionsListView = view.findViewById(R.id.shopping_list_actions_wrapper);
		deleteListView = view.findViewById(R.id.shopping_list_trash_holder);
		itemSelector = view.findViewById(R.id.item_selector_cb);
		itemImage = view.findViewById(R.id.item_image_iv);
		cameraButton = view.findViewById(R.id.shopping_list_get_image_iv);
		editButton = view.findViewById(R.id.shopping_list_edit_iv);
		deleteButton = view.findViewById(R.id.shopping_list_trash);
		shopItemInfo = view.findViewById(R.id.shop_item_info);
		itemTitleET = view.findViewById(R.id.shopping_item_title_ET);
		// Requires the layout to contain the editor, because setCallBack is called on it right
		// away.
		itemTitleET.setCallBack(this);
		divider = view.findViewById(R.id.divider_shop_item_list);
		// The whole inflated item view, kept for binding code that needs the full row.
		rootView = view;
	}

}
