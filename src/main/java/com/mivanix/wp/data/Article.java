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
        JSONObject me = new JSONObject();
        try {
            me.put("post_id", a.id);
            me.put("Post_author", a.author);
            me.put("Post_date", a.date);
            me.put("Post_content", a.content);
            me.put("Post_title", a.title);
            me.put("Comment_count", a.commentCount);
            me.put("Comment_status", a.commentStatus);
            me.put("Post_pic", a.picUrl);
            me.put("order_post", a.order);
            me.put("Menu", a.menu);
            me.put("Type", a.type);
            me.put("Metadata", a.meta);
            me.put("icon", a.icon);
            me.put("required_login", a.loginRequired);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return me;
    }

    public static Article fromJson(String s) {
        try {
            JSONObject me = new JSONObject(s);
            return new Article(me.getInt("post_id"), me.optString("Post_author"), me.optString("Post_date"),
                    me.optString("Post_content"), me.optString("Post_title"), me.optInt("Comment_count"),
                    me.optString("Comment_status"), me.optString("Post_pic"), me.optInt("order_post"),
                    me.optInt("Menu"), me.optInt("Type"), me.optString("Metadata"), me.optString("icon"),
                    me.optInt("required_login"));
        } catch (JSONException e) {
            return null;
        }
    }
}
