// Stand-in for the remote test-management server's client SDK: the date format of its JSON.
package org.qas.api.internal.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Writes dates as yyyy-MM-dd'T'HH:mm:ss.SSSZ in UTC and reads that form, "Z" and "+00:00" too. */
public final class Dates {

    private static final Dates INSTANCE = new Dates();
    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private Dates() {
    }

    public static Dates getInstance() {
        return INSTANCE;
    }

    public String formatIso8601DateTime(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(PATTERN);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Returns null for null; throws IllegalArgumentException for text in no known form. */
    public Date parseIso8601DateTime(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        if (value.endsWith("Z")) {
            value = value.substring(0, value.length() - 1) + "+0000";
        } else if (value.length() > 6 && value.charAt(value.length() - 3) == ':'
                && (value.charAt(value.length() - 6) == '+' || value.charAt(value.length() - 6) == '-')) {
            value = value.substring(0, value.length() - 3) + value.substring(value.length() - 2);
        }
        String pattern = value.indexOf('.') > 0 ? PATTERN : "yyyy-MM-dd'T'HH:mm:ssZ";
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            return format.parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not an ISO 8601 date: " + text, e);
        }
    }
}
