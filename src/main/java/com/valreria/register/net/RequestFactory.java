/*
 * Builds endpoint URLs and request bodies for registration, login, password, upload and payment
 * calls. Every URL starts from the base text returned by
 * ApiParser.xorText(WpApplication.encodedText), with a fixed path or query appended. The base is
 * recomputed on every call. Bodies are either a list holding a single "in" pair whose value is
 * JSON text, or, for payments, a bare JSON string. JSON and encoding errors are printed and
 * swallowed, so callers get whatever was built before the failure.
 */
package com.valreria.register.net;

import android.graphics.Bitmap;
import android.util.Log;

import com.mivanix.wp.api.ApiParser;
import com.mivanix.wp.api.WpApplication;
import com.valreria.register.Act.Act_CoustomRegister;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ساخت Url یا پارامترها
 */
public class RequestFactory {
    /**
     * Public, static and not final: reassigning it changes every later uploadUrl result.
     */
    public static String uploadAction="valreria_upload_base64";
    /**
     * The JSON key under which imageParams stores the Base64 image.
     */
    public static String imageKey="base";

    public static String saleSettingUrl() {
        return ApiParser.xorText(WpApplication.encodedText) + "/valreria/meta_sale_setting";
    }

    public static String salePayUrl() {
        return ApiParser.xorText(WpApplication.encodedText) + "/valreria/meta_sale_pay";
    }

    public static String saleUserInfoUrl() {
        return ApiParser.xorText(WpApplication.encodedText) + "/valreria/meta_sale_uinfo";
    }

    public static String registerSmsUrl() {
        return ApiParser.xorText(WpApplication.encodedText) + "/valreria/register_sms";
    }

    public static String uploadUrl() {
        // Logs the full upload URL, which holds only the base and the action name.
        Log.i("place", "url<>" + ApiParser.xorText(WpApplication.encodedText) + "/wp1/?" + uploadAction);
        return ApiParser.xorText(WpApplication.encodedText) + "/wp1/?" + uploadAction;
    }

    /**
     * This and the next two URLs use a query word after "/valreria?" rather than a path segment.
     */
    public static String registerUrl() {
        return ApiParser.xorText(WpApplication.encodedText) + "/valreria?register";
    }

    public static String userEditUrl() {
        return ApiParser.xorText(WpApplication.encodedText) + "/valreria?user_edit";
    }

    public static String loginRegisterFormUrl() {
        return ApiParser.xorText(WpApplication.encodedText) + "/valreria?login_register_form";
    }

    public static String registerFormUrl() {
        return ApiParser.xorText(WpApplication.encodedText) + "/valreria/get_register_form";
    }

    /**
     * JSON goes in the "in" query value, percent-encoded, e.g. "ali" gives {"username":"ali"} and
     * then %7B%22username%22%3A%22ali%22%7D.
     */
    public static String generatePasswordUrl(String pUsername) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("username", pUsername);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ApiParser.xorText(WpApplication.encodedText) + "/valreria/generate_password?in=" + encodeQueryValue(jObj.toString());
    }


    /**
     * Uses the key "user_name" rather than "username", and appends "?hami_forget" directly to the
     * base.
     */
    public static String forgetPasswordUrl(String pUsername) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("user_name", pUsername);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ApiParser.xorText(WpApplication.encodedText) + "?hami_forget&in=" + encodeQueryValue(jObj.toString());
    }

    /**
     * All three values travel in the query string. HttpFetcher logs only the part before "?", so
     * they stay out of that log line.
     */
    public static String changePasswordUrl(String pUsername, String pPass, String pNewPass) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("user_name", pUsername);
            jObj.put("old_pass", pPass);
            jObj.put("new_pass", pNewPass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ApiParser.xorText(WpApplication.encodedText) + "?hami_changepass&in=" + encodeQueryValue(jObj.toString());
    }

    // Percent-encodes a value so it can be placed safely in a query string
    private static String encodeQueryValue(String value) {
        // Encodes in form style, so spaces become "+".
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is always supported in Java, so this unencoded fallback is not expected to be
            // reached.
            return value;
        }
    }

    /**
     * jsonObj is created before the Base64 step, so if encoding throws, "in" still holds "{}".
     * putOpt skips a null value, which also leaves "{}".
     */
    public static ArrayList<NameValuePair> imageParams(Bitmap bitmap) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            String enBase64 = Act_CoustomRegister.encodeBitmapToBase64(bitmap);
            jsonObj.putOpt(imageKey, enBase64);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", jsonObj.toString()));
        return nameValuePairs;
    }

    /**
     * Unlike generatePasswordUrl, this sends the same JSON as a body pair, not percent-encoded.
     */
    public static ArrayList<NameValuePair> usernameParams(String pUsername) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("username", pUsername);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", jObj.toString()));
        return nameValuePairs;
    }

    /**
     * Like usernameParams, this wraps one field in the single "in" pair.
     */
    public static ArrayList<NameValuePair> mobileParams(String pMobile) {
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put("mobile", pMobile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", jObj.toString()));
        return nameValuePairs;
    }

    public static ArrayList<NameValuePair> userPassParams(String pUserId, String pPass, JSONObject jObj) {
        JSONObject encodedJson = new JSONObject();
        try {
            Iterator<?> keys = jObj.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                // The key comes from the object's own key iterator, so get finds a value here.
                if (jObj.get(key) instanceof String) {
                    try {
                        encodedJson.put(key, URLEncoder.encode(jObj.getString(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            encodedJson.put("ID", pUserId);
            encodedJson.put("user_pass", pPass);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", encodedJson.toString()));
        return nameValuePairs;
    }

    /**
     * Percent-encodes String values and keeps other values as they are, e.g. {"name":"a
     * b","ok":true} gives {"name":"a+b","ok":true}.
     */
    public static ArrayList<NameValuePair> encodedParams(JSONObject jObj) {
        JSONObject encodedJson = new JSONObject();
        try {
            Iterator<?> keys = jObj.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (jObj.get(key) instanceof String) {
                    try {
                        encodedJson.put(key, URLEncoder.encode(jObj.getString(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else encodedJson.put(key, jObj.get(key));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", encodedJson.toString()));
        return nameValuePairs;
    }

    /**
     * The user name and password are placed in the JSON as given, without percent-encoding.
     */
    public static ArrayList<NameValuePair> loginParams(String pUserName, String pPass) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("user_name", pUserName);
            jObj.put("password", pPass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", jObj.toString()));
        return nameValuePairs;
    }


    /**
     * Returns the JSON text itself, not a pair list, so the caller chooses how to send it. The
     * keys are gateway, username, type and subscript_id.
     */
    public static String subscriptionPayload(String pGate,
                                             String pUser,
                                             String pProductType,
                                             String pSubId) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("gateway", pGate);
            jObj.put("username", pUser);
            jObj.put("type", pProductType);
            jObj.put("subscript_id", pSubId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj.toString();
    }

    /**
     * Like subscriptionPayload, but identifies the purchase by a post title and a meta key instead
     * of a subscription id.
     */
    public static String metaPayload(String pGate,
                                      String pUser,
                                      String pProductType,
                                      String pPostTitle,
                                      String pMetaKey) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("gateway", pGate);
            jObj.put("username", pUser);
            jObj.put("type", pProductType);
            jObj.put("post", pPostTitle);
            jObj.put("meta_key", pMetaKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj.toString();
    }

}
