/*
 * Wraps one register-form field object and reads its settings with defaults. It also holds the
 * static helpers the form uses to turn a validate type into an input type and to check e-mail
 * addresses and mobile numbers. parseList turns the whole array into one wrapper per field.
 */
package com.valreria.register.model;

import android.graphics.Bitmap;
import android.text.InputType;
import android.util.Patterns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * One field of the register form the site serves (get_register_form, array "register_form").
 */
public class RegisterFormParser {
    public static String TYPE_EMAIL = "email";
    public static String TYPE_PHONE = "phone";

    private JSONObject field;
    /** picked image of a "file" field */
    public Bitmap image;

    public RegisterFormParser(JSONObject field) {
        this.field = field;
    }

    public static List<RegisterFormParser> parseList(JSONArray array) throws JSONException {
        List<RegisterFormParser> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an entry is not an object, so one bad entry fails the
            // whole list.
            list.add(new RegisterFormParser(array.getJSONObject(i)));
        }
        return list;
    }

    public String getName() {
        return field.optString("name");
    }

    public String getLabel() {
        return field.optString("label");
    }

    public String getType() {
        return field.optString("type");
    }

    public String getValue() {
        return field.optString("value");
    }

    /**
     * These flags are strings, not booleans: a missing visible or enabled reads as "1", and a
     * missing required reads as "0".
     */
    public String getVisible() {
        return field.optString("visible", "1");
    }

    public String getRequired() {
        return field.optString("required", "0");
    }

    public String getEnabled() {
        return field.optString("enabled", "1");
    }

    public String getValidateType() {
        return field.optString("validate");
    }

    public JSONArray getOptions() {
        JSONArray options = field.optJSONArray("options");
        // Returns an empty array when the field has no options, so callers can loop over it
        // without a null check.
        return options == null ? new JSONArray() : options;
    }

    public static ArrayList<String> parseOptions(JSONArray options) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < options.length(); i++) {
            list.add(options.optString(i));
        }
        return list;
    }

    /**
     * Unknown or empty validate types give plain text; for example, "phone" gives TYPE_CLASS_PHONE
     * and "password" gives hidden text.
     */
    public static int toInputType(String validateType) {
        if (TYPE_EMAIL.equals(validateType)) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if (TYPE_PHONE.equals(validateType)) {
            return InputType.TYPE_CLASS_PHONE;
        } else if ("number".equals(validateType)) {
            return InputType.TYPE_CLASS_NUMBER;
        } else if ("password".equals(validateType)) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    public static boolean isValidEmail(String value) {
        return Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
    }

    /** a mobile number: 09xxxxxxxxx, or with +98 / 0098 in front of the 9 */
    public static boolean isValidPhone(String value) {
        // The value is trimmed first, and matches() needs the whole string to fit: "09123456789"
        // passes (0, 9, then nine digits), "+989123456789" passes, and "9123456789" fails.
        return value.trim().matches("(\\+98|0098|0)9\\d{9}");
    }

    /** "@" and the site's host, appended to the user name when the form hides the e-mail field */
    public static String buildEmailSuffix(String siteUrl) {
        String host = siteUrl;
        try {
            host = new URI(siteUrl).getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "@" + host;
    }
}
