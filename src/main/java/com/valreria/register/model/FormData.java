/*
 * Collects form values in insertion order and turns them into a JSONObject to send.
 */
package com.valreria.register.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Values of the register form, keyed by field name, in the order they were put. */
public class FormData {
    /**
     * A LinkedHashMap keeps the first-put position of each key; putting an existing key again
     * replaces its value without moving it.
     */
    protected LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, JSONArray value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }

    /** "" when the key has no value */
    public String get(String key) {
        Object value = values.get(key);
        // A JSONArray value comes back as its JSON text.
        return value == null ? "" : value.toString();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            // A failing put is only printed; the entries copied before it are still returned.
            e.printStackTrace();
        }
        return json;
    }
}
