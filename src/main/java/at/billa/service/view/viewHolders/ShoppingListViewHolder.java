/*
 * Caches the views of a swipeable shopping-list row: title and count texts, the selected, send,
 * edit and delete icons, and an inline title editor. The constructor registers the holder as the
 * editor's back-press callback. Pressing back then hides the editor and shows the title and count
 * again.
 */
package at.billa.service.view.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.billa.service.view.FocusingEditText;

import bg.billa.app.R;

import com.daimajia.swipe.SwipeLayout;

public class ShoppingListViewHolder extends RecyclerView.ViewHolder implements
		FocusingEditText.PressBackCallBack {

	public ImageView deleteButton;
	public ImageView selectedButton;
	public ImageView sendButton;
	public ImageView editButton;

	public SwipeLayout swipeLayout;

	public TextView shoppingListNameTV;
	public TextView shoppingListNumberTV;

	public LinearLayout actionsListView;
	public LinearLayout deleteListView;
	public RelativeLayout topContent;

	public FocusingEditText titleET;

	public View rootView;
	public View divider;

	@Override
	public void onPressBack() {
		// Unlike the shopping-item holder, this keeps the editor's text instead of clearing it.
		titleET.setVisibility(View.GONE);
		shoppingListNameTV.setVisibility(View.VISIBLE);
		shoppingListNumberTV.setVisibility(View.VISIBLE);
		// Moves focus from the hidden editor to the title text.
		shoppingListNameTV.requestFocus();
	}

	public ShoppingListViewHolder(View view) {
		super(view);
		deleteButton = view.findViewById(R.id.shopping_list_trash);
		selectedButton = view.findViewById(R.id.shopping_list_selected_iv);
		sendButton = view.findViewById(R.id.shopping_list_send_to_user_iv);
		editButton = view.findViewById(R.id.shopping_list_edit_iv);
		swipeLayout = view.findViewById(R.id.shopping_list_swipe);
		shoppingListNameTV = view.findViewById(R.id.shopping_list_title_tv);
		shoppingListNumberTV = view.findViewById(R.id.shopping_list_number_tv);
		actionsListView = view.findViewById(R.id.shopping_list_actions_wrapper);
		deleteListView = view.findViewById(R.id.shopping_list_trash_holder);
		topContent = view.findViewById(R.id.top_content);
		titleET = view.findViewById(R.id.shopping_list_title_ET);
		// Registered once per holder, so the callback stays in place when the holder is rebound.
		titleET.setCallBack(this);
		divider = view.findViewById(R.id.divider_shopping_list);

		rootView = view;
	}
}
