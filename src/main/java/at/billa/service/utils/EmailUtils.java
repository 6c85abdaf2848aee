/*
 * Shares a shopping list as plain text through a system chooser. The subject joins a localized
 * prefix with the list name. The body is built as a small HTML string and converted with
 * Html.fromHtml, so its br tags become line breaks. The chooser intent is both started here and
 * returned to the caller.
 */
package at.billa.service.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AndroidRuntimeException;

import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;

import bg.billa.app.R;

import java.util.List;

import org.droidparts.util.L;

public class EmailUtils {

    public static Intent sendEmail(Context context, String listName, List<ShoppingListShopItem> shoppingListItems) {

        // prepare the email data
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.helper_grocerymailer_subject) + " " + listName);
        email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(createGroceriesBody(context, listName, shoppingListItems)));

        // start the chooser for sharing
        Intent shareIntent = Intent.createChooser(email, context.getString(R.string.helper_grocerymailer_email));
        if (null != shareIntent) {
            try {
                context.startActivity(shareIntent);
            } catch (AndroidRuntimeException e) {
                L.i(" Calling startActivity() from outside of an Activity" + e.getMessage());
            }
        }

        return shareIntent;
    }

    private static String createGroceriesBody(Context con, String listName, List<ShoppingListShopItem> shoppingListItems) {

        StringBuilder result = new StringBuilder();

        // A null or empty list gives an empty body, with no header and no list name.
        if (null == shoppingListItems || shoppingListItems.isEmpty()) {
            return result.toString();
        }

        result.append(con.getString(R.string.helper_grocerymailer_ekl) + ": ");
        result.append(listName);
        result.append("<br/><br/>");
        result.append(con.getString(R.string.helper_grocerymailer_entries) + ":");
        result.append("<br/><br/>");
        // Each item becomes one line of the form "* amount name". The amount and its space are
        // left out when it is null or empty. Example: amount "2" and name "Milk" give "* 2
        // Milk<br/>".
        for (ShoppingListShopItem item : shoppingListItems) {
            result.append("* ");

            if (null != item.getAmount() && item.getAmount().length() > 0) {
                result.append(item.getAmount());
                result.append(" ");
            }
            result.append(item.getShopItem().getName());
            result.append("<br/>");
        }

        return result.toString();
    }
}
