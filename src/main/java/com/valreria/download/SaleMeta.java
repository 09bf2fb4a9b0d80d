/*
 * Takes the "meta_sale" object nested in a JSON string; if parsing fails or the key is missing,
 * the stack trace is printed and getMeta returns an empty object.
 */
package com.valreria.download;

import org.json.JSONObject;

public class SaleMeta {
    public static String POST_OPTION_KEY = "valreria_post_option";
    public static String META_SALE_KEY = "meta_sale";
    public static String VIP_KEY = "vip";
    public static String SINGLE_KEY = "single";
    public static String PRICE_KEY = "price";




    JSONObject meta = new JSONObject();
    public SaleMeta(String metaString) {
        try {
            JSONObject json = new JSONObject(metaString);
            meta = json.getJSONObject(META_SALE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public JSONObject getMeta() {
        return meta;
    }

}
