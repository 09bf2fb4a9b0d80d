/*
 * Wraps the user JSON and reads its fields with defaults, so a missing or unparsable login still
 * gives a usable empty user. Purchases turns the purchase array into a list of strings and checks
 * a meta key against it.
 */
package com.valreria.register.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user: the stored login info (the whole login reply, or the "result" of register
 * and edit; both carry the user's fields at the top) or the "data" of meta_sale_uinfo, which adds
 * the remaining VIP days and the bought items.
 */
public class UserInfo {
    private JSONObject json;

    public UserInfo(JSONObject json) {
        // A null object becomes an empty one, so every getter below works and returns its default.
        this.json = json == null ? new JSONObject() : json;
    }

    /** an empty user when the text is not JSON (nothing stored) */
    public static UserInfo parse(String text) {
        try {
            return new UserInfo(new JSONObject(text));
        } catch (JSONException e) {
            return new UserInfo(new JSONObject());
        }
    }

    public String getId() {
        // Gives "" when the field is missing, as the other text getters do.
        return json.optString("ID");
    }

    public String getFirstName() {
        return json.optString("first_name");
    }

    public String getLastName() {
        return json.optString("last_name");
    }

    public String getEmail() {
        return json.optString("user_email");
    }

    public int getVipRemaining() {
        return json.optInt("vip_remaining", 0);
    }

    public JSONArray getPurchases() {
        JSONArray purchases = json.optJSONArray("purchases");
        return purchases == null ? new JSONArray() : purchases;
    }

    /** the meta keys of the items the user has bought one by one */
    public static class Purchases {
        /**
         * Each entry is read with optString, so entries that are not strings are kept as their
         * text.
         */
        public static List<String> parse(JSONArray array) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
            return list;
        }

        public static boolean contains(List<String> purchases, String name) {
            // The match is exact and case-sensitive, as List.contains uses equals.
            return purchases.contains(name);
        }
    }
}
