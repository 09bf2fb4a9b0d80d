package com.valreria.register.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A VIP subscription from the stored sale settings (meta_sale_setting "data", array "vip_plans"). */
public class VipPlan {
    private String planId;
    private String days;
    private String price;

    public VipPlan(JSONObject json) {
        planId = json.optString("id");
        days = json.optString("days");
        price = json.optString("price");
    }

    /** an empty list when nothing (or no JSON) is stored */
    public static List<VipPlan> parseVipPlans(String settings) {
        List<VipPlan> list = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(settings).getJSONArray("vip_plans");
            for (int i = 0; i < array.length(); i++) {
                list.add(new VipPlan(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getPlanId() {
        return planId;
    }

    public String getDays() {
        return days;
    }

    public String getPrice() {
        return price;
    }
}
