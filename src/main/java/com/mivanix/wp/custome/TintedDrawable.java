/*
 * A fluent builder in which every step returns the same instance. tint() needs icon() or
 * resource() to have been called first, because drawable stays null until then.
 */
package com.mivanix.wp.custome;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Loads a drawable resource and tints it with a colour given as a "#RRGGBB" string:
 * TintedDrawable.with(context).color("#FF0000").icon(R.drawable.x).tint().get().
 * icon and resource are the same step under two names.
 */
public class TintedDrawable {

    private final Context context;
    /**
     * Black is used when color() is never called.
     */
    private int color = Color.BLACK;
    private Drawable drawable;

    private TintedDrawable(Context context) {
        this.context = context;
    }

    public static TintedDrawable with(Context context) {
        return new TintedDrawable(context);
    }

    public TintedDrawable color(String colorString) {
        // Color.parseColor also accepts some colour names such as "red", and it throws
        // IllegalArgumentException for a string it cannot parse.
        this.color = Color.parseColor(colorString);
        return this;
    }

    public TintedDrawable icon(int drawableRes) {
        this.drawable = ContextCompat.getDrawable(context, drawableRes);
        return this;
    }

    public TintedDrawable resource(int drawableRes) {
        return icon(drawableRes);
    }

    public TintedDrawable tint() {
        // mutate() keeps the tint off every other user of the same drawable resource.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        return this;
    }

    public Drawable get() {
        return drawable;
    }
}
