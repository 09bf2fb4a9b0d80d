/*
 * Turns JSON text from the site's API into model lists for settings, categories, app posts, posts,
 * downloads, comments and banners, and builds the device-info object sent back to the server. Most
 * list parsers work the same way: they skip placeholder bodies such as "null" or "0", read one
 * top-level array, build one model per element, and on a parse error show a short toast and return
 * the items added before the error, so callers get a non-null list. parseDownloads and
 * parseResultCode pass the JSONException to the caller instead. parsePosts uses parseIdList for
 * category ids, and both post parsers run picture URLs through encodeUrl.
 */
package com.mivanix.wp.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivanix.wp.R;
import com.mivanix.wp.database.AppSetting;
import com.mivanix.wp.model.Banner2;
import com.mivanix.wp.data.Article;
import com.mivanix.wp.data.Category;
import com.mivanix.wp.data.Comment;
import com.mivanix.wp.data.Post;
import com.valreria.download.DownloadItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiParser {
    /**
     * Reads "name" and "value" pairs from the "app_set" array, keeping each value as a string with
     * 0 as the third constructor argument. There is no "null" check here, so a literal null body
     * fails in the JSONObject constructor and gives an empty list plus the toast.
     */
    public static List<AppSetting> parseAppSettings(Context context, String appsets) {
        List<AppSetting> result = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(appsets);
            JSONArray appSets = root.getJSONArray("app_set");
            for (int i = 0; i < appSets.length(); i++) {
                JSONObject item = appSets.getJSONObject(i);
                AppSetting setting = new AppSetting(item.getString("name"), item.getString("value"), 0);
                result.add(setting);
            }
        } catch (JSONException jEx) {
            Toast.makeText(context, context.getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    public static List<Category> parseCategories(Context context, String response) {
        List<Category> result = new ArrayList<>();
        try {
            // A body of the literal text "null" means no categories and returns the empty list
            // without a toast.
            if (!response.equals("null")) {
                JSONObject root = new JSONObject(response);
                JSONArray cats = new JSONArray();
                // isNull is true for a missing key as well as for a JSON null, so both cases leave
                // an empty array and an empty result.
                if (!root.isNull("cats")) {
                    cats = root.getJSONArray("cats");
                }
                for (int i = 0; i < cats.length(); i++) {
                    JSONObject item = cats.getJSONObject(i);
                    Category category = new Category(item.getInt("term_id"), item.getString("name"), item.getInt("parent"), item.getInt("count"), item.getString("description"));
                    result.add(category);
                }
            }
        } catch (JSONException jEx) {
            Toast.makeText(context, context.getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    public static List<Article> parseAppPosts(Context context, String response) {
        List<Article> result = new ArrayList<>();
        try {
            if (!response.equals("null")) {
                JSONObject root = new JSONObject(response);
                JSONArray appPosts = new JSONArray();
                // As with categories, a missing or null "appost" yields an empty list.
                if (!root.isNull("appost")) {
                    appPosts = root.getJSONArray("appost");
                }
                for (int i = 0; i < appPosts.length(); i++) {
                    String picUrl;
                    JSONObject item = appPosts.getJSONObject(i);
                    // For these entries only the title, order, menu, type, metadata, icon and
                    // login flag are read from JSON. The post fields get blanks, the comment
                    // status is forced to "close" and the picture is empty. The title key is
                    // "Title" here, not "Post_title".
                    if (Integer.parseInt(item.getString("post_id")) == -1) {
                        /*
                         * post_id -1: entry without post data
                         */
                        Article article = new Article(
                                Integer.parseInt(item.getString("post_id")),// id
                                "",// author
                                "",// date
                                "",// content
                                item.getString("Title"),// title
                                0,// comment count
                                "close",// comment status
                                "",// picUrl
                                item.getInt("order_post"),// order
                                item.getInt("Menu"),// menu
                                item.getInt("Type"),// type
                                item.getString("Metadata"),// meta
                                item.getString("icon"),// icon
                                item.getInt("required_login")// required login
                        );
                        result.add(article);
                    } else {
                        // A picture value of "null" or "" becomes "", which encodeUrl leaves
                        // empty; any other value is stored percent-encoded.
                        if (!item.getString("Post_pic").equals("null")
                                && !item.getString("Post_pic")
                                .equals("")
                                && item.getString("Post_pic") != null) {
                            picUrl = item.getString("Post_pic");
                        } else {
                            picUrl = "";
                        }
                        Article article = new Article(
                                Integer.parseInt(item.getString("post_id")),// id
                                item.getString("Post_author"),// author
                                item.getString("Post_date"),// date
                                item.getString("Post_content"),// content
                                item.getString("Post_title"),// title
                                item.getInt("Comment_count"),// comment count
                                item.getString("Comment_status"),// comment status
                                encodeUrl(picUrl),// picUrl
                                item.getInt("order_post"),// order
                                item.getInt("Menu"),// menu
                                item.getInt("Type"),// type
                                item.getString("Metadata"),// meta
                                item.getString("icon"),// icon
                                item.getInt("required_login")// required login
                        );
                        result.add(article);
                    }
                }
            }
        } catch (JSONException jEx) {
            Toast.makeText(context, context.getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    public static List<Post> parsePosts(Context context, String response) {
        List<Post> result = new ArrayList<>();
        try {
            // Both "0" and "null" bodies mean no posts.
            if (!response.equals("0") && !response.equals("null")) {
                JSONObject root = new JSONObject(response);
                JSONArray posts = new JSONArray();
                if (!root.isNull("post")) {
                    posts = root.getJSONArray("post");
                }
                for (int i = 0; i < posts.length(); i++) {
                    String picUrl;
                    JSONObject item = posts.getJSONObject(i);
                    if (!item.getString("Post_pic").equals("null")
                            && !item.getString("Post_pic").equals("")
                            && item.getString("Post_pic") != null) {
                        picUrl = item.getString("Post_pic");
                    } else {
                        picUrl = "";
                    }
                    // The json argument gets the whole element serialised back to text, including
                    // keys that are not mapped to other constructor arguments.
                    Post post = new Post(
                            item.getInt("id"),// id
                            item.getString("Post_author"),// author
                            item.getString("Post_date"),// date
                            item.getString("Post_content"),// content
                            item.getString("Post_title"),// title
                            item.getInt("Comment_count"),// comment count
                            item.getString("Comment_status"),// comment status
                            encodeUrl(picUrl),// picUrl
                            item.toString()// json
                    );
                    result.add(post);
                    // cats
                    try {
                        // result.get(i) is the post added just above, because each iteration adds
                        // exactly one post before these optional fields are set. The raw "cat"
                        // text is always stored, and ids are parsed only when it is not empty or a
                        // null marker: "4,7" adds 4 and 7 to catIds. A missing key only logs the
                        // trace.
                        result.get(i).cats = item.getString("cat");// cats
                        if (!item.getString("cat").equals("")
                                && !item.getString("cat").equals("null")
                                && !item.getString("cat").equals("NULL")) {
                            result.get(i).catIds.addAll(parseIdList(item.getString("cat")));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Each optional field below falls back to its own marker string when the key
                    // is absent, so a missing key never leaves an empty value.
                    try {
                        result.get(i).postLink = item.getString("Post_link");// post link
                    } catch (Exception ex) {
                        result.get(i).postLink = "NO_LINK";// post link
                    }
                    // Custom fields
                    try {
                        result.get(i).customFields = item.getString("Custom_fields");// custom fields
                    } catch (Exception ex) {
                        result.get(i).customFields = "NO_CF";// custom fields
                    }
                    try {
                        result.get(i).postOption = item.getString("valreria_post_option");
                    } catch (Exception ex) {
                        result.get(i).postOption = "NO_PO";

                    }
                }
            }
        } catch (Exception jEx) {
            // This catch takes every Exception, not just JSONException, so a runtime failure such
            // as a non-numeric value also ends parsing with the toast and a partial list.
            Toast.makeText(context, context.getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Expects a top-level JSON array whose objects carry all five DownloadItem keys. A malformed
     * body or a missing key throws to the caller, with no toast and no partial list.
     */
    public static List<DownloadItem> parseDownloads(String response) throws JSONException {
        List<DownloadItem> result = new ArrayList<>();
        JSONArray downloads = new JSONArray(response);
        for (int i = 0; i < downloads.length(); i++) {
            JSONObject item = downloads.getJSONObject(i);
            result.add(new DownloadItem(
                    item.getString(DownloadItem.key_title),
                    item.getString(DownloadItem.key_url),
                    item.getString(DownloadItem.key_size),
                    item.getString(DownloadItem.key_type),
                    item.getString(DownloadItem.key_description)
            ));
        }
        return result;
    }

    public static List<Comment> parseComments(Context context, String response, int postId) {
        List<Comment> result = new ArrayList<>();

        try {
            JSONObject root = new JSONObject(response);
            JSONArray comments = root.getJSONArray("comments");
            for (int i = 0; i < comments.length(); i++) {
                JSONObject item = comments.getJSONObject(i);
                // The post id comes from the caller, not from the element. Comment_id and
                // Comment_parent are read as strings and then parsed to int.
                Comment comment = new Comment(Integer.parseInt(item.getString("Comment_id")),
                        postId,
                        item.getString("Comment_author"),
                        item.getString("Comment_date"),
                        item.getString("Comment_content"),
                        Integer.parseInt(item.getString("Comment_parent")));
                result.add(comment);
            }
        } catch (JSONException jEx) {
            Toast.makeText(context, context.getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * getString also returns numbers as text, so {"result":1} and {"result":"1"} both give 1.
     */
    public static int parseResultCode(String response) throws JSONException {
        JSONObject root = new JSONObject(response);
        return Integer.parseInt(root.getString("result"));
    }

    /**
     * Commas become spaces, the ends are trimmed, runs of spaces are collapsed, and each token is
     * parsed. For "3, 5,7" the text becomes "3  5 7", then "3 5 7", giving [3, 5, 7]. A bad token
     * stops parsing and keeps the ids before it, so "1,x,3" gives [1]. An empty string gives an
     * empty list.
     */
    public static List<Integer> parseIdList(String data) {
        List<Integer> result = new ArrayList<>();
        try {
            String[] delim = {","};
            for (String dl :
                    delim) {
                data = data.replace(dl, " ").trim();
            }
            // The replace is repeated because one pass turns three spaces into two.
            while (data.contains("  ")) {
                data = data.replace("  ", " ");
            }
            String[] list = data.split(" ");
            int[] ints = new int[list.length];
            for (int i = 0; i < list.length; i++) {
                ints[i] = Integer.parseInt(list[i].trim());
                result.add(ints[i]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the object sent as device info. When stats are off in AppSettings, every value except
     * "os" is an empty string, and the same six keys are always written. The lint suppression
     * covers getDeviceId, which needs the phone-state permission at runtime.
     */
    @SuppressLint("MissingPermission")
    public static JSONObject buildDeviceInfo(Context context) {
        AppSettings settings = new AppSettings(context);
        String model = "";
        String release = "";
        String packageName;
        String version = "";
        String imei = "";
        try {
            if (settings.isStatsEnabled()) {
                model = getDeviceModel();
                release = Build.VERSION.RELEASE;
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = telephonyManager.getDeviceId();
                PackageInfo pInfo = null;
                try {
                    pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                version = String.valueOf(pInfo.versionCode);
                packageName = pInfo.packageName;
            } else {
                model = "";
                release = "";
                packageName = "";
                version = "";
                imei = "";
            }
        } catch (Exception ex) {
            // values read before the failure are kept
            packageName = "";
        }

        // The object is built outside the first try, so it is still returned when reading device
        // data failed.
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("d_name", model);
            deviceInfo.put("os", "android");
            deviceInfo.put("osver", release);
            deviceInfo.put("imei", imei);
            deviceInfo.put("appid", packageName);
            deviceInfo.put("appver", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * Avoids repeating the maker's name. With manufacturer "maker" and model "maker x1" the model
     * alone is used and becomes "Maker X1"; model "X1" gives "Maker" + " " + "X1". The startsWith
     * check is case-sensitive, and in the second branch only the manufacturer is capitalised.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter of each whitespace-separated word and leaves all other
     * characters as they are. A non-letter does not clear the flag, so "9t pro" becomes "9T Pro".
     * Null or empty input is returned unchanged.
     */
    private static String capitalizeWords(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * Percent-encodes every character except letters, digits and the listed ones. A space becomes
     * %20, while slashes, query separators and existing %XX escapes are kept, so an
     * already-encoded URL is not encoded twice.
     */
    public static String encodeUrl(String s) {
        return Uri.encode(s, "@#&=*+-_.,:!?()/~'%");
    }

    /**
     * XORs every character with the same constant, so applying it twice returns the original
     * string.
     */
    public static String xorText(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= 0x14;
        }
        return String.valueOf(chars);
    }

    /**
     * A body of "0" means no banners. The "type" value is passed both as its string and as a
     * parsed int.
     */
    public static List<Banner2> parseBanners(Context context, String response) {
        List<Banner2> result = new ArrayList<>();
        try {
            if (!response.equals("0")) {
                JSONObject root = new JSONObject(response);
                JSONArray banners = root.getJSONArray("banner4");
                for (int i = 0; i < banners.length(); i++) {
                    JSONObject item = banners.getJSONObject(i);
                    Banner2 banner = new Banner2(item.getString("title"),
                            item.getString("type"),
                            item.getString("value"),
                            Integer.parseInt(item.getString("type")),
                            item.getString("pic"), 0);
                    result.add(banner);
                }
            }
        } catch (JSONException jEx) {
            Toast.makeText(context, context.getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
