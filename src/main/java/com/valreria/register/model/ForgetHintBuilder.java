/*
 * Parses the register form once in the constructor and keeps only its login type; getState returns
 * it and getHint turns it into one of two fixed hint texts.
 */
package com.valreria.register.model;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Reads from the stored register form how users log in ("login_type": 1 = by mobile number, the
 * password is then recovered by SMS) and gives the matching hint for the user field.
 */
public class ForgetHintBuilder {
    private int state;

    public ForgetHintBuilder(String registerForm) {
        try {
            state = new JSONObject(registerForm).optInt("login_type", 0);
        } catch (Exception e) {
            state = 0;
        }
    }

    public int getState() {
        return state;
    }

    public String getHint(Activity activity) {
        return state == 1 ? "شماره همراه" : "نام کاربری یا ایمیل";
    }
}
