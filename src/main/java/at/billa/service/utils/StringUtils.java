/*
 * Static text helpers: joining array elements with a separator, turning a distance in metres into
 * a short label, and rewriting an opening-hours text into a content description with day names and
 * words from string resources.
 */
package at.billa.service.utils;

import android.content.Context;

import bg.billa.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.droidparts.util.L;

public class StringUtils {
    /**
     * Appends each element's toString; an empty array gives "" and a single element gets no
     * separator.
     */
    public static <T> String join(T[] args, String by) {
        StringBuilder sb = new StringBuilder();
        for (int i =0; i < args.length; i++) {
            sb.append(args[i]);
            if (i != args.length - 1) {
                sb.append(by);
            }
        }
        return sb.toString();
    }

    /**
     * Example: 450.4 gives "450m", 2345 gives formatDec(2.345, 1) = "2.3km", and 12500 rounds to
     * "13km".
     */
    public static String formatDistance(float distance) {
        //if distance is less than a kilometer
        if (distance < 1000) {
            return Math.round(distance) + "m";
            //if kilometers less than 10
        } else if (distance < 10000) {
            return formatDec(distance / 1000, 1) + "km";
        } else {
            return Math.round(distance / 1000) + "km";
        }
    }

    private static String formatDec(float val, int dec) {
        int factor = (int) Math.pow(10, dec);

        int front = (int) (val);
        // Truncates rather than rounds: 2.39 with one decimal gives back = 23 % 10 = 3, so "2.3".
        int back = (int) Math.abs(val * (factor)) % factor;

        return front + "." + back;
    }

    public static String getDaysContentDescription(String daysText, Context context) {
        try {
            // The first digit marks where the day range ends and the hours begin; with no digit or
            // no "-", a call below throws and the catch returns the input unchanged.
            Pattern pattern = Pattern.compile("^\\D*(\\d)");
            Matcher matcher = pattern.matcher(daysText);
            matcher.find();
            String daysPart = daysText.substring(0, matcher.start(1));
            String fromDay = daysPart.substring(0, daysPart.indexOf("-")).trim();
            String toDay = daysPart.substring(daysPart.indexOf("-") + 1).trim();
            String[] daysKeys = context.getResources().getStringArray(R.array.days_keys_names);
            String[] days = context.getResources().getStringArray(R.array.days_names);
            // Both arrays are read by the same index, so each day name must sit at its key's
            // position.
            for (int i = 0; i < daysKeys.length; i++) {
                if (daysKeys[i].toLowerCase().equals(fromDay.toLowerCase())) {
                    fromDay = days[i];
                }
                if (daysKeys[i].toLowerCase().equals(toDay.toLowerCase())) {
                    toDay = days[i];
                }
            }
            String hoursPart = daysText.substring(matcher.start(1));
            if(hoursPart.toLowerCase().contains(context.getResources().getString(R.string.hour).toLowerCase())){
                hoursPart = hoursPart.substring(0, hoursPart.toLowerCase().indexOf(context.getResources().getString(R.string.hour).toLowerCase()));
            }
            String dash = " " + context.getResources().getString(R.string.to) + " ";
            daysText = fromDay + dash + toDay + " " + hoursPart;
            // Example: "A-B 8-20" with a "to" resource T gives "A T B 8-20", then "A T B 8 T 20".
            daysText = daysText.replace("-", dash);

            return daysText;
        } catch (RuntimeException ex) {
            L.d(ex);
            return daysText;
        }
    }
}
