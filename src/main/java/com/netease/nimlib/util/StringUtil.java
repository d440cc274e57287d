package com.netease.nimlib.util;

import java.util.Collection;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Joins the items' String.valueOf forms with the separator between them; null or empty gives "".
     */
    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items == null) {
            return "";
        }
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                sb.append(separator);
            }
            // A null item is appended as "null": [a, null] with "," gives "a,null".
            sb.append(item);
            first = false;
        }
        return sb.toString();
    }
}
