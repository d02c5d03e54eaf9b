/*
 * Stand-in for the remote test-management server's client SDK, which cannot be had here.
 * It hands the JSON work on to org.json.
 */
package org.qas.api.internal.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON array whose object elements come back as JsonObject.
 */
public class JsonArray {
    final JSONArray json;

    public JsonArray() {
        this.json = new JSONArray();
    }

    public JsonArray(String text) throws JsonException {
        if (text == null) {
            throw new JsonException("null is not a JSON array");
        }
        try {
            this.json = new JSONArray(text);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    public JsonObject optJsonObject(int index) {
        JSONObject object = json.optJSONObject(index);
        return object == null ? null : new JsonObject(object);
    }

    public JsonArray put(Object value) {
        json.put(JsonObject.wrap(value));
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
