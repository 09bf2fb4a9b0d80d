/*
 * Holds one header slide and builds the slide list from the stored settings text: parseList walks
 * the "slider" array and turns each entry into a SliderItem whose getters return the fields
 * unchanged.
 */
package com.mivanix.wp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One slide of the header slider. type says what a tap opens (as Banner2's link type) and value
 * (also called link) holds its target.
 */
public class SliderItem {
    int id;
    String title;
    String image;
    String value;
    String type;

    public SliderItem(int id, String title, String image, String value, String type) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.value = value;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getValue() {
        return value;
    }

    /**
     * Reads the same field as getValue; both names return the tap target.
     */
    public String getLink() {
        return value;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads the "slider" of the stored settings body
     * ({"slider":[{"id","title","pic","value","type"}]}). Anything unreadable gives an empty list.
     */
    public static List<SliderItem> parseList(String settings) {
        List<SliderItem> result = new ArrayList<>();
        try {
            // Non-JSON text, or a body without a "slider" array, throws here before anything is
            // added, so the list comes back empty.
            JSONArray slides = new JSONObject(settings).getJSONArray("slider");
            for (int i = 0; i < slides.length(); i++) {
                JSONObject slide = slides.getJSONObject(i);
                // A missing id becomes 0, but a slide lacking title, pic, value or type throws and
                // ends the loop; slides added before it stay in the result.
                result.add(new SliderItem(slide.optInt("id"), slide.getString("title"), slide.getString("pic"),
                        slide.getString("value"), slide.getString("type")));
            }
        } catch (Exception e) {
            // no slider stored
        }
        return result;
    }
}
