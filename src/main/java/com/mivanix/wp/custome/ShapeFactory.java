/*
 * Makes a GradientDrawable rectangle with rounded corners, an outline and a solid fill. Each call
 * returns a new drawable, so changing one does not affect another.
 */
package com.mivanix.wp.custome;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds a rounded rectangle: corner radius and stroke width in pixels, then the stroke colour and
 * the fill colour.
 */
public class ShapeFactory {

    public static Drawable createShape(int cornerRadius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // One radius is used for all four corners, and 0 gives square corners.
        shape.setCornerRadius(cornerRadius);
        shape.setStroke(strokeWidth, strokeColor);
        shape.setColor(fillColor);
        return shape;
    }
}
