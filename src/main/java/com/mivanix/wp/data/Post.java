/*
 * Models a post and converts it to and from the item JSON the site sends, which is also the form
 * CategoryDatabase stores. fromJson fills the fields, the "cat" text with its ids from
 * ApiParser.parseIdList, and the raw "Custom_fields" and "valreria_post_option" strings; toJson
 * writes the same keys back, so a post survives a store-and-load round trip. The getters for
 * downloads, meta values and visit count parse those raw strings on each call. The static helpers
 * format the "yyyy-MM-dd HH:mm:ss" post date as solar, Gregorian or lunar text and route every URL
 * helper through ApiParser.encodeUrl.
 */
package com.mivanix.wp.data;

import android.content.Context;

import com.mivanix.wp.api.ApiParser;
import com.mivanix.wp.api.JalaliDateUtils;
import com.valreria.download.DownloadItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post as the site's post/get call sends it. The raw item JSON is kept; the optional parts are
 * read from it: "valreria_post_option" (an object with "css", "downloads" and "meta_sale") and
 * "Custom_fields" (an object of meta values such as "post_like" and "post_views_count").
 */
public class Post {
    int id;
    String author;
    String date;
    String content;
    String title;
    int commentCount;
    String commentStatus;
    String picUrl;
    /**
     * The item JSON the post was built from; the constructor reads the post option from it.
     */
    public String json;
    public String cats = "";
    public List<Integer> catIds = new ArrayList<>();
    /**
     * NO_LINK, NO_CF and NO_PO mark a missing value; none of them parses as a JSON object, so
     * object() turns NO_CF and NO_PO into an empty object and the getters fall back to their
     * defaults.
     */
    public String postLink = "NO_LINK";
    public String customFields = "NO_CF";
    public String postOption = "NO_PO";
    public String cssStyle = "";
    public String downloadMeta = "";
    /**
     * Starts equal to id.
     */
    public int postKey;

    public Post(int id, String author, String date, String content, String title, int commentCount,
                String commentStatus, String picUrl, String json) {
        this.id = id;
        this.postKey = id;
        this.author = author;
        this.date = date;
        this.content = content;
        this.title = title;
        this.commentCount = commentCount;
        this.commentStatus = commentStatus;
        this.picUrl = picUrl;
        this.json = json;
        // object() gives an empty object for unreadable json, so a post can be built from any
        // text; cssStyle and downloadMeta then stay "".
        JSONObject item = object(json);
        if (item.has("valreria_post_option")) {
            // optString returns the option as text whether it was sent as a nested object or a
            // string, and object() parses it back.
            JSONObject option = object(item.optString("valreria_post_option"));
            cssStyle = option.optString("css", "");
            downloadMeta = option.toString();
        }
    }

    public int getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCommentStatus() {
        return commentStatus;
    }

    public String getImageUrl() {
        return picUrl;
    }

    public String getThumbnailUrl() {
        return picUrl;
    }

    public String getLink() {
        return postLink;
    }

    /**
     * The attachments listed under "downloads" in the post option, each with its own "name" and
     * "value" where given; none when absent.
     */
    public List<DownloadItem> getDownloads() {
        try {
            // Throws JSONException when postOption is NO_PO or has no "downloads" array, which the
            // catch turns into an empty list.
            JSONArray downloads = object(postOption).getJSONArray("downloads");
            List<DownloadItem> items = ApiParser.parseDownloads(downloads.toString());
            for (int i = 0; i < items.size(); i++) {
                // Parsed items are paired with array elements by index; a missing "name" keeps the
                // parsed name and a missing "value" falls back to the item's url.
                items.get(i).name = downloads.getJSONObject(i).optString("name", items.get(i).name);
                items.get(i).value = downloads.getJSONObject(i).optString("value", items.get(i).url);
            }
            return items;
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    /** A custom field's value, 0 when the post has none under that key. */
    public Object getMetaValue(String key) {
        // opt returns null for a missing key, and then the Integer 0 is returned; with
        // customFields still NO_CF the object is empty and the result is always 0.
        return object(customFields).opt(key) == null ? 0 : object(customFields).opt(key);
    }

    /** The "post_views_count" custom field, -1 when the post has none. */
    public int getVisitCount() {
        // optInt also converts a numeric string, so "15" gives 15.
        return object(customFields).optInt("post_views_count", -1);
    }

    /**
     * Catches any exception from parsing, such as for null or broken text, and returns an empty
     * object, so callers need no try of their own.
     */
    static JSONObject object(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static Post fromJson(String json) {
        try {
            // Only "id" is required: getInt throws for a missing or non-numeric id and the method
            // then returns null; every other key falls back to "" or 0.
            JSONObject item = new JSONObject(json);
            Post post = new Post(item.getInt("id"), item.optString("Post_author"), item.optString("Post_date"),
                    item.optString("Post_content"), item.optString("Post_title"), item.optInt("Comment_count"),
                    item.optString("Comment_status"), item.optString("Post_pic"), json);
            post.cats = item.optString("cat", "");
            post.catIds.addAll(ApiParser.parseIdList(post.cats));
            post.postLink = item.optString("Post_link", "NO_LINK");
            post.customFields = item.optString("Custom_fields", "NO_CF");
            // Read as text, so nested objects come back as JSON strings that the getters parse
            // later.
            post.postOption = item.optString("valreria_post_option", "NO_PO");
            return post;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Reads a JSON array of posts; an empty or broken text gives an empty list. */
    public static List<Post> fromJsonList(String json) {
        List<Post> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Each element is serialised and parsed again by fromJson, and one without an id
                // adds null. A non-object element throws and ends the loop, keeping the posts
                // already read.
                result.add(fromJson(array.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            // nothing stored yet
        }
        return result;
    }

    /**
     * Writes the same keys fromJson reads, so getPosts can rebuild the post; postKey, json,
     * cssStyle and downloadMeta have no key here and are rebuilt on load.
     */
    public static JSONObject toJson(Post post) {
        JSONObject item = new JSONObject();
        try {
            item.put("id", post.id);
            item.put("Post_author", post.author);
            item.put("Post_date", post.date);
            item.put("Post_content", post.content);
            item.put("Post_title", post.title);
            item.put("Comment_count", post.commentCount);
            item.put("Comment_status", post.commentStatus);
            item.put("Post_pic", post.picUrl);
            item.put("cat", post.cats);
            item.put("Post_link", post.postLink);
            item.put("Custom_fields", post.customFields);
            item.put("valreria_post_option", post.postOption);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    public static JSONArray toJsonArray(List<Post> posts) {
        JSONArray array = new JSONArray();
        for (Post post : posts) {
            array.put(toJson(post));
        }
        return array;
    }

    /** Makes an image URL safe for the image loaders. */
    public static String encodeUrl(String url) {
        return ApiParser.encodeUrl(url);
    }

    public static String prepareUrl(String url) {
        return encodeUrl(url);
    }

    public static String normalizeUrl(String url) {
        return encodeUrl(url);
    }

    public static String toImageUrl(String url) {
        return encodeUrl(url);
    }

    static Date parseDate(String date) throws Exception {
        // Expects the site's "yyyy-MM-dd HH:mm:ss" text and throws for anything else; a new
        // formatter per call means no formatter state is shared between calls, and Locale.US keeps
        // the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
    }

    /** "2020-03-20 10:00:00" gives the solar date "1399/01/01"; an unreadable date is returned as given. */
    public static String formatSolarDate(String date) {
        try {
            return JalaliDateUtils.formatJalaliDate(parseDate(date));
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * Same parsing, written as "yyyy/MM/dd": "2020-03-20 10:00:00" gives "2020/03/20"; unreadable
     * text is returned as given.
     */
    public static String formatGregorianDate(String date) {
        try {
            return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(parseDate(date));
        } catch (Exception e) {
            return date;
        }
    }

    /** The lunar (tabular Hijri) date as year/month/day. */
    public static String formatLunarDate(String date, Context context) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(parseDate(date));
            int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
            // Gregorian date to Julian Day Number, with months shifted so the year starts in March
            // and the leap day falls last. For 2020-03-20: a is 0, yy is 6820, mm is 0, and jd
            // comes to 2458929.
            int a = (14 - m) / 12, yy = y + 4800 - a, mm = m + 12 * a - 3;
            int jd = d + (153 * mm + 2) / 5 + 365 * yy + yy / 4 - yy / 100 + yy / 400 - 32045;
            // Tabular Hijri arithmetic on the day number: l counts days from the Hijri epoch, n
            // whole 30-year cycles of 10631 days, and j the year within the cycle. Continuing
            // 2020-03-20: l is 521121, n is 49, l becomes 556, j is 1, l becomes 231, month is 7,
            // day is 25 and year 1441, giving "1441/07/25".
            int l = jd - 1948440 + 10632;
            int n = (l - 1) / 10631;
            l = l - 10631 * n + 354;
            int j = ((10985 - l) / 5316) * ((50 * l) / 17719) + (l / 5670) * ((43 * l) / 15238);
            l = l - ((30 - j) / 15) * ((17719 * j) / 50) - (j / 16) * ((15238 * j) / 43) + 29;
            int month = (24 * l) / 709;
            int day = l - (709 * month) / 24;
            int year = 30 * n + j - 30;
            return String.format(Locale.US, "%d/%02d/%02d", year, month, day);
        } catch (Exception e) {
            return date;
        }
    }
}
