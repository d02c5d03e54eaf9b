// Stand-in for the remote test-management server's client SDK: JSON field helpers for its models.
package org.qas.qtest.api.internal;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.qas.api.internal.util.Dates;

/** Reads and writes model fields; a null value is left out, dates travel as ISO 8601 text. */
public final class Json {

    private Json() {
    }

    public static void put(JSONObject json, String key, Object value) {
        if (value instanceof Date) {
            json.put(key, Dates.getInstance().formatIso8601DateTime((Date) value));
        } else if (value != null) {
            json.put(key, value);
        }
    }

    public static Long getLong(JSONObject json, String key) {
        Object value = json.opt(key);
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : null;
    }

    public static Boolean getBoolean(JSONObject json, String key) {
        Object value = json.opt(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public static String getString(JSONObject json, String key) {
        Object value = json.opt(key);
        return value == null || JSONObject.NULL.equals(value) ? null : value.toString();
    }

    public static Date getDate(JSONObject json, String key) {
        Object value = json.opt(key);
        return value instanceof String ? Dates.getInstance().parseIso8601DateTime((String) value) : null;
    }

    /** An empty array for a missing key. */
    public static JSONArray getArray(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }
}
