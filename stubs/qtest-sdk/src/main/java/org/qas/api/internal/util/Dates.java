// Stand-in for the remote test-management server's client SDK: the date format of its JSON.
package org.qas.api.internal.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Writes and reads dates as yyyy-MM-dd'T'HH:mm:ss.SSSZ, written in UTC. */
public final class Dates {

    private static final Dates INSTANCE = new Dates();

    private Dates() {
    }

    public static Dates getInstance() {
        return INSTANCE;
    }

    public String formatIso8601DateTime(Date date) {
        return date == null ? null : format().format(date);
    }

    /** Returns null for null; throws IllegalArgumentException for text in another form. */
    public Date parseIso8601DateTime(String text) {
        if (text == null) {
            return null;
        }
        try {
            return format().parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not an ISO 8601 date: " + text, e);
        }
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }
}
