/*
 * Holds one app post as read from JSON: the post fields, its menu placement (order, menu), its
 * action type with meta, an icon and a login flag. toJson and fromJson use the same keys, so a
 * round trip keeps every field except cssStyle, which comes back as "". order, menu, loginRequired
 * and cssStyle are public and writable; everything else is read through getters.
 */
package com.mivanix.wp.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app post: a menu item of the drawers and the FAB menu, optionally carrying a post. type says
 * what a tap does and meta holds its value (a URL, a phone number, a category id ...).
 */
public class Article {
    int id;
    String author;
    String date;
    String content;
    String title;
    int commentCount;
    String commentStatus;
    String picUrl;
    public int order;
    public int menu;
    int type;
    String meta;
    String icon;
    public int loginRequired;
    /**
     * Set neither by the constructor nor from JSON, so every new Article starts with an empty
     * style until a caller assigns one.
     */
    public String cssStyle = "";

    public Article(int id, String author, String date, String content, String title, int commentCount,
                   String commentStatus, String picUrl, int order, int menu, int type, String meta,
                   String icon, int loginRequired) {
        this.id = id;
        this.author = author;
        this.date = date;
        this.content = content;
        this.title = title;
        this.commentCount = commentCount;
        this.commentStatus = commentStatus;
        this.picUrl = picUrl;
        this.order = order;
        this.menu = menu;
        this.type = type;
        this.meta = meta;
        this.icon = icon;
        this.loginRequired = loginRequired;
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

    public String getThumbnailUrl() {
        return picUrl;
    }

    /** The menu button image: the item's icon. */
    public String getImageUrl() {
        return icon;
    }

    public String getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return meta;
    }

    public static JSONObject toJson(Article a) {
        JSONObject item = new JSONObject();
        // JSONObject.put removes a key when the value is null. A null author, for example, is left
        // out and read back as "" by fromJson.
        try {
            item.put("post_id", a.id);
            item.put("Post_author", a.author);
            item.put("Post_date", a.date);
            item.put("Post_content", a.content);
            item.put("Post_title", a.title);
            item.put("Comment_count", a.commentCount);
            item.put("Comment_status", a.commentStatus);
            item.put("Post_pic", a.picUrl);
            item.put("order_post", a.order);
            item.put("Menu", a.menu);
            item.put("Type", a.type);
            item.put("Metadata", a.meta);
            item.put("icon", a.icon);
            item.put("required_login", a.loginRequired);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    public static Article fromJson(String json) {
        try {
            JSONObject item = new JSONObject(json);
            // Only post_id is required, through getInt, which also accepts a numeric string such
            // as "5". Every other key falls back to "" or 0, so {"post_id":5} gives id 5 with
            // empty strings and zero numbers.
            return new Article(item.getInt("post_id"), item.optString("Post_author"), item.optString("Post_date"),
                    item.optString("Post_content"), item.optString("Post_title"), item.optInt("Comment_count"),
                    item.optString("Comment_status"), item.optString("Post_pic"), item.optInt("order_post"),
                    item.optInt("Menu"), item.optInt("Type"), item.optString("Metadata"), item.optString("icon"),
                    item.optInt("required_login"));
        } catch (JSONException e) {
            // Callers get null for malformed JSON or for a missing or non-numeric post_id.
            return null;
        }
    }
}
