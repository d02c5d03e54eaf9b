/*
 * Stand-in for the remote test-management server's client SDK, which cannot be had here.
 * It hands the JSON work on to org.json.
 */
package org.qas.api.internal.util.json;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object. Putting null removes the key; nested objects and arrays come back as JsonObject and JsonArray,
 * and a JSON null comes back as null.
 */
public class JsonObject {
    final JSONObject json;

    public JsonObject() {
        this.json = new JSONObject();
    }

    public JsonObject(String text) throws JsonException {
        if (text == null) {
            throw new JsonException("null is not a JSON object");
        }
        try {
            this.json = new JSONObject(text);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    JsonObject(JSONObject json) {
        this.json = json;
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public Object opt(String key) {
        return unwrap(json.opt(key));
    }

    public String optString(String key) {
        return json.optString(key);
    }

    public long optLong(String key) {
        return json.optLong(key);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    public JsonArray optJsonArray(String key) {
        JSONArray array = json.optJSONArray(key);
        return array == null ? null : new JsonArray(array);
    }

    public int getInt(String key) throws JsonException {
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public Object remove(String key) {
        return unwrap(json.remove(key));
    }

    public JsonObject put(String key, Object value) throws JsonException {
        try {
            json.put(key, wrap(value));
        } catch (JSONException | NullPointerException e) {
            throw new JsonException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    static Object wrap(Object value) {
        if (value instanceof JsonObject) {
            return ((JsonObject) value).json;
        }
        if (value instanceof JsonArray) {
            return ((JsonArray) value).json;
        }
        return value;
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return new JsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new JsonArray((JSONArray) value);
        }
        return JSONObject.NULL.equals(value) ? null : value;
    }
}
