/*
 * Carries one post attachment with its display fields, plus the type constants that callers
 * compare against getType.
 */
package com.valreria.download;

/**
 * An attachment of a post (a video, an audio file, a text, a link, a file or a page). name is the
 * attachment's key in the post's sale settings (the title unless given); value is its address or,
 * for a text, the text itself (the url unless given).
 */
public class DownloadItem {
    public static final String key_title = "title";
    public static final String key_url = "url";
    public static final String key_size = "size";
    public static final String key_type = "type";
    public static final String key_description = "description";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_LINK = "link";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_PAGE = "page";
    public static final String VIP_TYPE = TYPE_VIDEO;

    public String title;
    public String name;
    public String url;
    public String size;
    public String type;
    public String description;
    public String value;

    /**
     * name starts as the title and value as the url; both are public, so a caller that has a
     * separate key or a text body overwrites them after construction.
     */
    public DownloadItem(String title, String url, String size, String type, String description) {
        this.title = title;
        this.name = title;
        this.url = url;
        this.size = size;
        this.type = type;
        this.description = description;
        this.value = url;
    }

    /**
     * Returns title, not name, so overwriting name does not change the label.
     */
    public String getLabel() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
