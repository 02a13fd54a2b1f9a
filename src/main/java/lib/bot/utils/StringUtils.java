package lib.bot.utils;

import java.util.List;

public class StringUtils {

    /**
     * Joins the entries into one line, separated by commas.
     */
    public static String formatList(List<String> list) {
        // An empty list gives an empty string.
        return String.join(", ", list);
    }

}
