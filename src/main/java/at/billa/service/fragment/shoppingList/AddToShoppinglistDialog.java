/*
 * Adds a batch of shopping-list shop items to a saved shopping list, guiding the user through
 * AlertDialogs. start() checks whether any list exists: with none it opens the name prompt
 * directly, otherwise a chooser offers either a new list or a pick from all saved lists. Both
 * paths end in addToList, which relabels each item, ties it to the chosen list and stores them in
 * one OrmLite batch, then shows a success toast. Database errors are logged and turned into an
 * error toast, and toasts appear only when the context is an Activity.
 */
package at.billa.service.fragment.shoppingList;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import at.billa.service.database.OrmLiteDatabaseHelper;
import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;
import at.billa.service.utils.UIUtils;
import at.billa.service.view.FocusingEditText;

import bg.billa.app.R;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.util.L;

public class AddToShoppinglistDialog {

    private Context context;

    /**
     * Items to store; addToList changes their names and list references in place, so the caller's
     * objects are modified.
     */
    private List<ShoppingListShopItem> items;

    /**
     * Filled by Injector.inject in the constructor, before any dialog method can run.
     */
    @InjectDependency private OrmLiteDatabaseHelper helper;

    public AddToShoppinglistDialog(Context context, List<ShoppingListShopItem> items) {
        this.context = context;
        this.items = items;
        Injector.inject(context, this);
    }

    public void start() {
        try {
            // countOf counts the saved lists; zero means there is nothing to choose from, so the
            // chooser is skipped.
            if (helper.getShoppingListDao().countOf() == 0)
                showNewListDialog();
            else
                showChooserDialog();
        } catch (SQLException e) {
            L.e(e);
            showError();
        }
    }

    public void showChooserDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.add_to_shoppinglist_title);
        // The positive button leads to the name prompt and the negative one to the list picker;
        // the chooser is dismissed after the next dialog has been opened.
        alertDialogBuilder.setPositiveButton(R.string.add_to_shoppinglist_new_list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                showNewListDialog();
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.add_to_shoppinglist_choose_list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                showChooseListDialog();
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(new UIUtils.OnShowListener(alertDialog, null));
        alertDialog.show();
    }


    public void showNewListDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        final FocusingEditText editText = new FocusingEditText(context);
        editText.setHint(R.string.add_to_shoppinglist_name_hint);
        editText.setPadding(25, 25, 25, 25);

        alertDialogBuilder.setView(editText);
        alertDialogBuilder.setTitle(R.string.add_to_shoppinglist_title);
        // No listener is given here because a button set through the builder always dismisses the
        // dialog. The real handler is attached after show(), when getButton no longer returns
        // null, so an empty name keeps the dialog open and shows an error.
        alertDialogBuilder.setPositiveButton(R.string.general_add, null);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        final Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only zero-length input is rejected, so a name of only spaces passes; the text is
                // used untrimmed as the new list's name.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    editText.setError(context.getString(R.string.add_to_shoppinglist_missing_name));
                } else {
                    addFromNewList(editText.getText().toString());
                    alertDialog.dismiss();
                }
            }
        });
    }

    public void showChooseListDialog() {
        try {
            List<ShoppingList> shoppingLists = helper.getShoppingListDao().queryForAll();

            final ShoppingListAdapter adapter = new ShoppingListAdapter(context, shoppingLists);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(R.string.add_to_shoppinglist_title);
            // -1 leaves no row checked at first; a single tap adds the items to the tapped list
            // and closes the picker at once.
            alertDialogBuilder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ShoppingList item = adapter.getItem(which);
                    addToList(item);
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        } catch (Exception e) {
            L.e(e);
            showError();
        }
    }

    private void addFromNewList(String listName) {
        // This method does not write the list itself; the list is only attached to each item in
        // addToList.
        addToList(new ShoppingList(listName, 1));
    }

    private void addToList(final ShoppingList list) {
        try {
            final Dao shoppingListItemDao = helper.getShoppingListItemDao();
            // callBatchTasks runs all the creates through OrmLite's batch mode; if any create
            // throws, the exception reaches the catch below and no success toast is shown.
            shoppingListItemDao.callBatchTasks(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    for (ShoppingListShopItem item : items) {
                        // Colons are removed and line breaks become spaces, e.g. "Milk:\n1 l" is
                        // stored as "Milk 1 l"; the search field in ShopItemsFragment also cuts
                        // its input at the first colon.
                        String name = item.getShopItem().getName().replace(":", "");
                        item.getShopItem().setName(name.replace("\n"," "));
                        item.setShoppingList(list);
                        shoppingListItemDao.create(item);
                    }
                    return null;
                }
            });
            // Reached only after the whole batch has returned normally.
            showSuccess(list);
        } catch (Exception e) {
            L.e(e);
            showError();
        }
    }

    public void showSuccess(ShoppingList list) {
        int itemCount = 0;
        // itemCount selects the plural form, with null or empty items giving 0; the list name
        // fills the string's argument before the HTML markup is parsed into styled text.
        if (items != null && !items.isEmpty()) {
            itemCount = items.size();
        }
        if (context instanceof Activity) {
            Spanned text = Html.fromHtml(context.getResources().getQuantityString(R.plurals.add_to_shoppinglist_success, itemCount, list.getName()));
            UIUtils.showToastCenter((Activity) context, text);
        }
    }

    private void showError() {
        if (context instanceof Activity) {
            UIUtils.showToastCenter((Activity) context, R.string.add_to_shoppinglist_error);
        }
    }

    /**
     * Shows each saved list by its name in a plain one-line row for the picker.
     */
    private static final class ShoppingListAdapter extends ArrayAdapter<ShoppingList> {

        public ShoppingListAdapter(Context context, List<ShoppingList> objects) {
            super(context, android.R.layout.simple_list_item_1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class fills text1 from toString(); that text is replaced with getName() on
            // the same, possibly recycled, row.
            convertView = super.getView(position, convertView, parent);
            TextView textView = convertView.findViewById(android.R.id.text1);
            ShoppingList item = getItem(position);
            textView.setText(item.getName());
            return convertView;
        }
    }

}
