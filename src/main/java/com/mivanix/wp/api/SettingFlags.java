/*
 * Reads two boolean feature flags from a settings payload that is first passed through
 * ApiParser.xorText and then parsed as JSON. Both flags start false, and isLoginEnabled and
 * isOrderEnabled are plain aliases for the two getters.
 */
package com.mivanix.wp.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFlags {

    public static String profRegisterKey = "wp2app_prof_register";
    public static String cfShopKey = "wp2app_cf_shop";

    Boolean profRegister;
    Boolean cfShop;

    /**
     * A missing or null key keeps the default false. Malformed JSON or a non-boolean value throws
     * JSONException, which is caught and printed, and any flag already read keeps its value.
     */
    public SettingFlags(String xored_data) {
        profRegister = false;
        cfShop = false;

        try {
            JSONObject json = new JSONObject(ApiParser.xorText(xored_data));
            if (!json.isNull(SettingFlags.profRegisterKey)) {
                profRegister = json.getBoolean(profRegisterKey);
            }
            if (!json.isNull(SettingFlags.cfShopKey)) {
                cfShop = json.getBoolean(cfShopKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public Boolean getProfRegister() {
        return profRegister;
    }

    public Boolean getCfShop() {
        return cfShop;
    }

    public Boolean isLoginEnabled() {
        return getProfRegister();
    }

    public Boolean isOrderEnabled() {
        return getCfShop();
    }
}
