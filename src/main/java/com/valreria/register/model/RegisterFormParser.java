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
 * The register screen and the edit screen read it with two sets of names; both are kept.
 */
public class RegisterFormParser {
    public static String TYPE_EMAIL = "email";
    public static String TYPE_PHONE = "phone";
    public static String VALIDATOR_ONE = TYPE_EMAIL;
    public static String VALIDATOR_TWO = TYPE_PHONE;

    private JSONObject field;
    /** picked image of a "file" field on the register screen */
    public Bitmap imageBitmap;
    /** picked image of a "file" field on the edit screen */
    public Bitmap image;

    public RegisterFormParser(JSONObject field) {
        this.field = field;
    }

    public static List<RegisterFormParser> parseList(JSONArray array) throws JSONException {
        List<RegisterFormParser> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new RegisterFormParser(array.getJSONObject(i)));
        }
        return list;
    }

    public static List<RegisterFormParser> parseFields(JSONArray array) throws JSONException {
        return parseList(array);
    }

    public static List<RegisterFormParser> parse(JSONArray array) throws JSONException {
        return parseList(array);
    }

    public String getName() {
        return field.optString("name");
    }

    public String getKey() {
        return getName();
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

    public String getVisible() {
        return field.optString("visible", "1");
    }

    public String getRequired() {
        return field.optString("required", "0");
    }

    public String getEnabled() {
        return field.optString("enabled", "1");
    }

    public String getEditable() {
        return getEnabled();
    }

    public String getValidateType() {
        return field.optString("validate");
    }

    public String getInputType() {
        return getValidateType();
    }

    public JSONArray getOptions() {
        JSONArray options = field.optJSONArray("options");
        return options == null ? new JSONArray() : options;
    }

    public static ArrayList<String> parseOptions(JSONArray options) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < options.length(); i++) {
            list.add(options.optString(i));
        }
        return list;
    }

    public static ArrayList<String> parseItems(JSONArray options) {
        return parseOptions(options);
    }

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

    public static int parseInputType(String validateType) {
        return toInputType(validateType);
    }

    public static boolean isValidEmail(String value) {
        return Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
    }

    public static boolean isValidOne(String value) {
        return isValidEmail(value);
    }

    /** a mobile number: 09xxxxxxxxx, or with +98 / 0098 in front of the 9 */
    public static boolean isValidPhone(String value) {
        return value.trim().matches("(\\+98|0098|0)9\\d{9}");
    }

    public static boolean isValidTwo(String value) {
        return isValidPhone(value);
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
