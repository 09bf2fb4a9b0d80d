/*
 * Holds one main-page section or banner as parseList reads it from the stored settings body, with
 * getters for everything but id. parseList walks the "banners" array and builds one Banner2 per
 * element; the section's data stays as text in value for the code that shows it.
 */
package com.mivanix.wp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A main-page section or a banner. type says how it is shown, linkType what a tap opens
 * (1 post, 2 category, 3 web page) and value holds its data (a filter JSON, an id, a URL ...).
 */
public class Banner2 {
    String title;
    String type;
    String value;
    int linkType;
    String image;
    int id;

    public Banner2(String title, String type, String value, int linkType, String image, int id) {
        this.title = title;
        this.type = type;
        this.value = value;
        this.linkType = linkType;
        this.image = image;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getImage() {
        return image;
    }

    /**
     * Reads the main-page sections of the stored settings body
     * ({"banners":[{"title","type","link_type","value","pic"}]}). Anything unreadable gives an empty list.
     */
    public static List<Banner2> parseList(String settings) {
        List<Banner2> result = new ArrayList<>();
        try {
            JSONArray sections = new JSONObject(settings).getJSONArray("banners");
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                // title, type and value are required: a missing one throws and ends parsing,
                // keeping the sections read so far; link_type defaults to 0, pic to "", and id is
                // always 0.
                result.add(new Banner2(section.getString("title"), section.getString("type"), section.getString("value"),
                        section.optInt("link_type"), section.optString("pic"), 0));
            }
        } catch (Exception e) {
            // no main page stored
        }
        return result;
    }
}
