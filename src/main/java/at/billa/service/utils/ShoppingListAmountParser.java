package at.billa.service.utils;

import android.content.Context;
import android.text.TextUtils;

import at.billa.service.domain.shoppinglist.model.ShopItem;
import at.billa.service.domain.shoppinglist.model.ShoppingList;
import at.billa.service.domain.shoppinglist.model.ShoppingListShopItem;

import bg.billa.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Splits a free-text shopping line into an item name and an optional amount, using the units from
 * R.array.fragment_grocerydetail_units.
 */
public class ShoppingListAmountParser {
    private List<String> validAmounts;
    private Set<String> validHashes;
    private ShoppingList list;

    public ShoppingListAmountParser(Context context, ShoppingList list) {
        // validAmounts is used for substring checks. validHashes holds lowercased units for exact
        // whole-word checks.
        validAmounts = Arrays.asList(context.getResources().getStringArray(R.array.fragment_grocerydetail_units));
        validHashes = new HashSet<>();

        this.list = list;

        for (String t: validAmounts) {
            validHashes.add(t.toLowerCase());
        }
    }

    /**
     * Get the shopping list item for a string that looks like it
     */
    public ShoppingListShopItem parseString(String str) {

        // No amount no need to continue
        String[] split = str.split(" ");
        // split always has at least one element, so a single word becomes a name without an
        // amount. A null str throws.
        if (split.length < 2) return new ShoppingListShopItem(
                list,
                new ShopItem(split[0]),
                null,
                null
        );
        // Collect the positions of the words that contain a valid unit

            List<Integer> indexes = new ArrayList<>();
            for (int i = 0; i < split.length; i++) {
                for (String v: validAmounts) {
                    // Substring match, so "10g" counts for "g". A word matching several units is
                    // recorded once per unit.
                    if (split[i].toLowerCase().contains(v.toLowerCase())) {
                        indexes.add(i);
                    }
                }
            }
            if (indexes.size() == 0) {
                return checkForDigitAmount(str);
            }

            ShoppingListShopItem item = parsedItem(str, split, indexes);
            if (item != null)
                return item;
            return checkForDigitAmount(str);
    }

    /**
     * Inserts a space between the number and the unit of
     * a string like 10g
     */
    public String insertSpaceForAmount(String val) {
        if (TextUtils.isEmpty(val) || TextUtils.isEmpty(val.trim())) return val;
        val = val.trim();
        String c = String.valueOf(val.charAt(0));
        if (isNumeric(c)) {
            // Only the first digit-to-letter boundary gets a space: "10g" becomes "10 g".
            val = val.replaceFirst("(?<=\\d)(?=[a-zA-Z]+)", " ");
        }
        return val;
    }

    /**
     * Return a shopping list item for a string that contains a unit at one of the given positions
     * @param split
     * @param indexes
     */
    private ShoppingListShopItem parsedItem(String line, String [] split, List<Integer> indexes) {
        // Set reverse for computing cases
        Collections.reverse(indexes);
            ShoppingListShopItem parsedItem = null;
        // Positions are tried from last to first. Only the first, second and last word are
        // handled; matches in the middle are skipped.
        for (int i: indexes) {
            // Case: Valid amount is at last position
            if (i == split.length - 1) {
                parsedItem = handleAmountLastPosition(line, split);
            } else if (i == 1) {
                parsedItem = handleAmountSecondPosition(line, split);
            } else if (i == 0) {
                parsedItem = handleAmountFirstPosition(line, split);
            }
            if (parsedItem != null) return parsedItem;
        }
        return parsedItem;
    }

    /**
     * The amount of the item is on the second position of the input
     */
    private ShoppingListShopItem handleAmountSecondPosition(String line, String[] split) {
        String secondIndex = split[1];
        // "2 kg apples" gives amount "2 kg" and name "apples". The substring assumes single spaces
        // between words.
        if (validHashes.contains(secondIndex.toLowerCase()) && isNumeric(split[0])) {

            String amount = split[0] + " " + split[1];
            String s = line.substring(amount.length()).trim();

            return new ShoppingListShopItem(
                    list,
                    new ShopItem(s),
                    amount,
                    null);
        }
        return null;
    }

    /**
     * The amount of the items is at the first position of the
     * input
     */
    private ShoppingListShopItem handleAmountFirstPosition(String line, String[] split) {
        String c = String.valueOf(line.charAt(0));

        // "10g milk" gives amount "10 g" and name "milk". The line must start with a digit-like
        // character.
        if (isNumeric(c)) {
            String s = line.substring(split[0].length()).trim();
            split[0] = split[0].replaceFirst("(?<=\\d)(?=[a-zA-Z]+)", " ");

            return new ShoppingListShopItem(
                    list,
                    new ShopItem(s),
                    split[0],
                    null);
        }
        return null;

    }

    private ShoppingListShopItem handleAmountLastPosition(String line, String[] split) {
        String last = split[split.length - 1];
        String secondLast = split[split.length - 2];

        String c = String.valueOf(last.charAt(0));

        String s;

        // "milk 10g" gives name "milk" and amount "10 g".
        if (isNumeric(c)) {
            s = line.substring(0, line.length() - last.length()).trim();
            String amount = last.replaceFirst("(?<=\\d)(?=[a-zA-Z]+)", " ");

            return new ShoppingListShopItem(
                    list,
                    new ShopItem(s),
                    amount,
                    null);
        }

        if (isNumeric(secondLast)) {
            // "milk 2 kg" gives amount "2 kg" and name "milk".
            if (validHashes.contains(last.toLowerCase())) {
                secondLast = secondLast + " " +last;
                s = line.substring(0, line.length() - secondLast.length()).trim();
            } else
                // "fresh 2 apples" gives amount "2" and name "fresh apples".
                s = (line.substring(0, line.length() - last.length() - secondLast.length() - 1) + last).trim();

            return new ShoppingListShopItem(
                    list,
                    new ShopItem(s),
                    secondLast,
                    null);
        }
        return null;
    }

    /**
     * If no unit could be parsed, try to find a plain number at the start or end of the string
     */
    private ShoppingListShopItem checkForDigitAmount(String str) {
        String amount = null;
        String name = null;
        String[] split = str.split(" ");
        // A trailing number wins over a leading one. "eggs 6" gives amount "6"; a lone "6" gives
        // an empty name.
        if (isNumeric(split[split.length - 1])) {
            name = StringUtils.join(Arrays.copyOfRange(split, 0, split.length - 1), " ");
            amount = split[split.length - 1];
        } else if (isNumeric(split[0])) {
           name = StringUtils.join(Arrays.copyOfRange(split, 1, split.length), " ");
           amount = split[0];
        }

        if (name != null && amount != null)
            return new ShoppingListShopItem(
                    list,
                    new ShopItem(name),
                    amount,
                    null);
        return new ShoppingListShopItem(
                list,
                new ShopItem(str),
                null,
                null);
    }

    private static boolean isNumeric(String str) {
        try {
            // Commas and slashes count as decimal points, so "1,5" and "1/2" are numeric.
            // Double.parseDouble also accepts forms like "NaN" or "1d".
            Double.parseDouble(str.replaceAll(",", ".").replaceAll("/", "."));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
