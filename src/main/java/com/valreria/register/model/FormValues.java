/*
 * Fills the inherited map from a JSON object, so the edit screen starts with the stored values.
 */
package com.valreria.register.model;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Form values of the edit screen; built empty, or from the stored login info (the user's fields
 * and the "ID" the site gave the user).
 */
public class FormValues extends FormData {

    public FormValues() {
    }

    public FormValues(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt keeps each value's JSON type, so nested arrays stay JSONArray and get() still
            // returns their text.
            values.put(key, json.opt(key));
        }
    }

    public String getId() {
        return get("ID");
    }
}
