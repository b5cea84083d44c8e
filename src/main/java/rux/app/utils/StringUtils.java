/*
 * String helpers: tidy comma-separated text, capitalize one word, and format a distance as
 * kilometres with two decimals.
 */
package rux.app.utils;

import java.util.Locale;

import rux.bom.MLHelper;

public class StringUtils {

    public static String cleanString(String string) {
        string = string.trim();
        // A comma with optional spaces around it becomes ", " (e.g. "a ,b" turns into "a, b"), a
        // leading comma is dropped, and double spaces become single.
        return string.replaceAll("[ ]?,[ ]?[,]?", ", ").replaceAll("^,[ ]?", "").replaceAll("  ", " ");
    }

    public static String capitalize(String word) {
        return Character.toUpperCase(word.charAt(0)) + word.substring(1).toLowerCase(Locale.getDefault());
    }

    public static String getVerboseDistance(long distance) {
        if (distance == 0)
            return "";
        int km = (int) (distance / 1000);
        int m = (int) (distance % 1000);
        // hundredths of a kilometre, always two digits
        return km + "." + (m / 10 < 10 && m >= 0 ? "0" : "") + m / 10 + MLHelper.get("km");
    }
}
