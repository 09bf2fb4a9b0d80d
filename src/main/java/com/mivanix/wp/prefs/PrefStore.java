/*
 * Wraps one private SharedPreferences file in static getters and setters, with named keys for the
 * bodies the settings sync stores. Writers go through putString or putBoolean and readers through
 * the getters; every call reopens the same file by name, so no instance or setup call is needed.
 */
package com.mivanix.wp.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file. Every member is static (instances may call them too).
 *
 * The settings sync stores the raw ?setting body under keyAppSet; the main page's sections
 * ("banners") and slider ("slider") are read from that body.
 */
public class PrefStore {
    public static final String keyAppSet = "pref_appset";
    /** the register form body of the sync ({"register_form":[...], "login_type":..}, "" when registration is off) */
    public static final String keyUserForm = "pref_userform";
    /** the sale settings of the sync (the "data" object of meta_sale_setting: login type, plans ...) */
    public static final String keyRegisterData = "pref_registerdata";
    public static final String modeKey = "pref_gatewaymode";
    public static final int modeDirect = 1;
    public static final boolean defaultLoggedIn = false;

    /**
     * Looks the file up by the fixed name "wp_prefs" on each call; MODE_PRIVATE keeps it readable
     * only by this app.
     */
    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("wp_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return preferences(context).getInt(key, defValue);
    }

    /**
     * apply() updates the in-memory values at once and writes the file in the background, so a
     * read right after sees the new value, but a crash before the write can lose it.
     */
    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setRegisterForm(String value, Context context) {
        putString(context, keyUserForm, value);
    }

    public static void setRegisterData(String value, Context context) {
        putString(context, keyRegisterData, value);
    }

    /** The stored register form (how users log in). */
    public static String getRegisterForm(Context context) {
        // Gives "" when the sync has stored nothing yet, the same value that is stored when
        // registration is off.
        return getString(context, keyUserForm, "");
    }

    /** The stored sale settings with the plans. */
    public static String getPlansJson(Context context) {
        return getString(context, keyRegisterData, "");
    }
}
