/*
 * Builds the request addresses and form parameters for the app's server calls. Each URL starts
 * from the base address that ApiParser.xorText returns for WpApplication.encodedText. A query
 * marker such as ?check or a REST path is appended, and most results then pass through encodeUrl.
 * The parameter builders put their JSON payload into a single form pair named in, except the
 * device-registration builder, which sends separate fields. The only state is the public static
 * keys and the registration address, so the methods can be called in any order.
 */
package com.mivanix.wp.api;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUrls {

    public static String checkKey = "check";
    /**
     * Key under which getUserInfoParams nests the device info, giving the payload {"uinfo": ...}.
     */
    public static String userInfoKey = "uinfo";


    static public String getCheckUrl() {
        String api_url = ApiParser.xorText(WpApplication.encodedText) + "?check";
        return encodeUrl(api_url);
    }

    static public String getAppPostUrl() {
        String api_url = ApiParser.xorText(WpApplication.encodedText) + "?appost";
        return encodeUrl(api_url);
    }

    static public String getCatsUrl() {
        return ApiParser.xorText(WpApplication.encodedText) + "?cats";
    }

    static public String getSettingUrl() {
        String sett_url = ApiParser.xorText(WpApplication.encodedText) + "?setting";
        return encodeUrl(sett_url);
    }

    static public String getPostUrl() {
        String postUrl = ApiParser.xorText(WpApplication.encodedText) + "/wp-json/valreria/api/v1/post/get";
        return encodeUrl(postUrl);
    }

    /**
     * The three ints are spliced straight into the JSON text, so they need no quoting; count 10,
     * lastCount 0 and postID 5 give {"Count":10,"LastCount":0,"Post_id":5}. Uri.encode with no
     * allowed characters escapes its braces, quotes, colons and commas, and encodeUrl then leaves
     * those escapes alone because '%' is on its allowed list.
     */
    static public String getCommentsUrl(int count, int lastCount, int postID) {

        String in = "{\"Count\":" + count + ",\"LastCount\":" + lastCount + ",\"Post_id\":" + postID + "}";
        String comments_url = ApiParser.xorText(WpApplication.encodedText) + "?gcomments" + "&in=" + Uri.encode(in);
        return encodeUrl(comments_url);
    }

    static public String getSubmitCommentUrl(int postID, String author_name, String comment_author_email, String comment_author_url, String comment_content, int comment_parent, int user_id, String comment_type, String comment_agent) {

        // String fields go through JSONObject.quote, which adds the surrounding quotes and escapes
        // quote marks and backslashes, so free text such as a comment body cannot break the
        // hand-built JSON. Numeric fields are spliced in bare, and the object is then escaped into
        // the in query value as in getCommentsUrl.
        String in = "{\"comment_post_id\":" + postID
                + ",\"comment_author\":" + JSONObject.quote(author_name)
                + ",\"comment_author_email\":" + JSONObject.quote(comment_author_email)
                + ",\"comment_author_url\":" + JSONObject.quote(comment_author_url)
                + ",\"comment_content\":" + JSONObject.quote(comment_content)
                + ",\"comment_parent\":" + comment_parent
                + ",\"user_id\":" + user_id
                + ",\"comment_type\":" + JSONObject.quote(comment_type)
                + ",\"comment_agent\":" + JSONObject.quote(comment_agent) + "}";
        String comments_url = ApiParser.xorText(WpApplication.encodedText) + "?scomments" + "&in=" + Uri.encode(in);
        return encodeUrl(comments_url);

    }

    /**
     * Escapes every character that is not on the allowed list, so a space becomes %20. The list
     * keeps ':', '/', '?', '&' and '=', so the scheme, path and query separators survive. It also
     * keeps '%', so values escaped earlier, such as %7B from an encoded JSON payload, are not
     * escaped a second time.
     */
    public static String encodeUrl(String url) {
        /**
         * Converts all unsafe characters in the input string into '%' escape sequences.
         */
        return Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
    }

    public static String getVisitUrl() {
        return encodeUrl(ApiParser.xorText(WpApplication.encodedText) + "/wp-json/valreria/api/v1/post/visit");
    }

    public static String getLikeUrl() {
        return encodeUrl(ApiParser.xorText(WpApplication.encodedText) + "/wp-json/valreria/api/v1/post/like");
    }

    public static String getLoginUrl(String user, String pass) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", user);
            jsonObject.put("password", pass);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The credentials travel as Base64 of the JSON text. Base64.DEFAULT wraps lines and ends
        // with a newline, and Uri.encode turns that newline and any '+', '/' or '=' into %
        // escapes, which encodeUrl keeps as they are.
        return encodeUrl(ApiParser.xorText(WpApplication.encodedText) + "/?valreria_login_web_view&api_key=" + Uri.encode(Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT)));
    }


    public static String getLogoutUrl() {
        return encodeUrl(ApiParser.xorText(WpApplication.encodedText) + "/?valreria_logout_web_view");
    }

    /** The outside device-registration service; a run on one machine points it there. */
    public static String registerOneSignalUrl = "https://appservice.example/api/register_one_signal";

    /**
     * Returns the current value of the public static field, so any reassignment of
     * registerOneSignalUrl is seen here and by getDeviceUrl.
     */
    public static String getRegisterOneSignalUrl() {
        return registerOneSignalUrl;
    }

    /**
     * If building the device info throws, the exception is only printed and the pair still goes
     * out with what jInfo holds, at worst the empty object {}. The result always has exactly one
     * pair, named in.
     */
    public static ArrayList<NameValuePair> getUserInfoParams(Context context) {
        JSONObject jInfo = new JSONObject();

        try {
            jInfo = new JSONObject();
            jInfo.put(ApiUrls.userInfoKey, ApiParser.buildDeviceInfo(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", jInfo.toString()));
        return nameValuePairs;
    }


    /**
     * For post 5 and like 1 the single pair is in={"post_id":5,"like":1}.
     */
    public static ArrayList<NameValuePair> getLikeParams(int post_id, int like) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject();
            jsonObject.put("post_id", post_id);
            jsonObject.put("like", like);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", jsonObject.toString()));
        return nameValuePairs;
    }

    public static ArrayList<NameValuePair> getPostIdParams(int post_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("post_id", post_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", jsonObject.toString()));
        return nameValuePairs;
    }


    /**
     * Nests the match criteria under filter and puts sort, page and count beside it, giving
     * in={"filter":{"tag":[...],"search":"...","post_id":[...],"cat_id":[...]},"sort":...,"page":...,"count":...}.
     * JSONObject.put drops a key whose value is null, so a null search or array leaves that
     * criterion out.
     */
    public static ArrayList<NameValuePair> getFilterParams(JSONArray tags, String search, JSONArray post_id, JSONArray cat_ids, String sort, int page, int count) {
        JSONObject jsonFilter = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonFilter.put("tag", tags);
            jsonFilter.put("search", search);
            jsonFilter.put("post_id", post_id);
            jsonFilter.put("cat_id", cat_ids);

            jsonObject.put("filter", jsonFilter);
            jsonObject.put("sort", sort);
            jsonObject.put("page", page);
            jsonObject.put("count", count);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", jsonObject.toString()));
        return nameValuePairs;
    }

    /**
     * These are ten separate form fields added in a fixed order, not one JSON in pair; a null
     * argument still yields a pair of that name with a null value.
     */
    public static ArrayList<NameValuePair> getDeviceParams(String app_id, String identifier, String device_type, String language, String game_version,
                                                           String device_model, String device_os, String login, String userId, String userName) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("app_id", app_id));
        pairs.add(new BasicNameValuePair("identifier", identifier));
        pairs.add(new BasicNameValuePair("device_type", device_type));
        pairs.add(new BasicNameValuePair("language", language));
        pairs.add(new BasicNameValuePair("game_version", game_version));
        pairs.add(new BasicNameValuePair("device_model", device_model));
        pairs.add(new BasicNameValuePair("device_os", device_os));
        pairs.add(new BasicNameValuePair("login", login));
        pairs.add(new BasicNameValuePair("user_id", userId));
        pairs.add(new BasicNameValuePair("user_name", userName));

        return pairs;
    }

    /**
     * Device registration goes to the registration address, and buildDeviceParams supplies its
     * form fields.
     */
    public static String getDeviceUrl() {
        return getRegisterOneSignalUrl();
    }

    public static ArrayList<NameValuePair> buildDeviceParams(String app_id, String identifier, String device_type, String language, String game_version,
                                                             String device_model, String device_os, String login, String userId, String userName) {
        return getDeviceParams(app_id, identifier, device_type, language, game_version, device_model, device_os, login, userId, userName);
    }

    /**
     * Searching reuses the post endpoint, with buildSearchParams supplying the filter payload.
     */
    public static String getSearchUrl() {
        return getPostUrl();
    }

    public static ArrayList<NameValuePair> buildSearchParams(JSONArray tags, String search, JSONArray post_id, JSONArray cat_ids, String sort, int page, int count) {
        return getFilterParams(tags, search, post_id, cat_ids, sort, page, count);
    }
}
