/*
 * Parses the reply once and answers the SMS-verification questions from its root object.
 */
package com.valreria.register.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whole get_register_form reply: besides the fields it says whether the mobile number is
 * verified by SMS before registering and which field holds that number.
 */
public class RegisterForm {
    private JSONObject root;

    public RegisterForm(String response) throws JSONException {
        // Throws JSONException for a reply that is not a JSON object, so callers must handle a bad
        // reply before they can use the form.
        root = new JSONObject(response);
    }

    /** 1: the phone number is checked with an SMS code before the form is sent */
    public int getVerifyMode() {
        return root.optInt("verify_mode", 0);
    }

    public String getPhoneKey() {
        return root.optString("phone_key");
    }
}
