package com.evlerix.qtest.automation.util;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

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
        return items == null ? "" : StringUtils.join(items, separator);
    }
}
