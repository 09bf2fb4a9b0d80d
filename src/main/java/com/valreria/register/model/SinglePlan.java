/*
 * Reads the payment gateways from the stored sale settings; each entry becomes a SinglePlan that
 * holds its id, title and image as strings.
 */
package com.valreria.register.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A payment gateway from the stored sale settings (meta_sale_setting "data", array "gateways"). */
public class SinglePlan {
    private String planId;
    private String title;
    private String image;

    public SinglePlan(JSONObject json) {
        planId = json.optString("id");
        title = json.optString("title");
        // optString gives "" for a missing key, so these fields are never null.
        image = json.optString("image");
    }

    /** an empty list when nothing (or no JSON) is stored */
    public static List<SinglePlan> parseSinglePlans(String settings) {
        List<SinglePlan> list = new ArrayList<>();
        try {
            // Empty or non-JSON text, or a body without "gateways", throws before the loop; an
            // entry that is not an object stops the loop and keeps the plans read before it.
            JSONArray array = new JSONObject(settings).getJSONArray("gateways");
            for (int i = 0; i < array.length(); i++) {
                list.add(new SinglePlan(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getPlanId() {
        return planId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
