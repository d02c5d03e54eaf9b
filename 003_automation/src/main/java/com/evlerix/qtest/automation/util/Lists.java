package com.evlerix.qtest.automation.util;

import java.util.Collection;

/**
 * Static helpers for lists.
 */
public final class Lists {
    private Lists() {
    }

    /**
     * Joins the items with the separator; a null collection gives "".
     */
    public static String join(Collection<String> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            boolean first = true;
            for (String item : items) {
                if (!first) {
                    sb.append(separator);
                }
                first = false;
                sb.append(item);
            }
        }
        return sb.toString();
    }
}
