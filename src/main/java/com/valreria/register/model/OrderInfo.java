/*
 * Wraps the user-info data object; the day count is read directly, and getOrders feeds
 * OrderParser, which turns the array into Orders.Order objects.
 */
package com.valreria.register.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The "data" of meta_sale_uinfo as the order screen reads it: remaining VIP days and orders. */
public class OrderInfo {
    private JSONObject data;

    public OrderInfo(JSONObject data) {
        this.data = data;
    }

    public int getRemainingDays() {
        // Gives 0 when the key is missing or not a number.
        return data.optInt("vip_remaining", 0);
    }

    public JSONArray getOrders() {
        JSONArray orders = data.optJSONArray("orders");
        return orders == null ? new JSONArray() : orders;
    }

    public static class OrderParser {
        public static List<Orders.Order> parse(JSONArray array) {
            List<Orders.Order> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects are skipped; a missing name or description gives ""
                // and a missing state gives 0, the unpaid state.
                JSONObject order = array.optJSONObject(i);
                if (order != null) {
                    list.add(new Orders.Order(order.optString("product_name"), order.optString("description"),
                            order.optInt("state", 0)));
                }
            }
            return list;
        }
    }
}
