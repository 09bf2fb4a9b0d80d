/*
 * Draws one text glyph centred in a square whose side is the text size in pixels, and reports that
 * size as its intrinsic width and height. Every setter changes the shared Paint and then calls
 * invalidateSelf so the host redraws. The text size is measured in sp, so it follows the user's
 * font scale.
 */
package com.mivanix.fab_pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A Drawable showing one glyph of an icon font (e.g. a menu or back icon): set the font with
 * setTypeface, the glyph with setText, then its colour and size (in sp, 24 by default). The
 * drawable is a square as high as the text size and the glyph is centred in its bounds.
 */
public class IconDrawable extends Drawable {

    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private String text = "";
    private int size;

    public IconDrawable(Context context) {
        this.context = context;
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // setTextSize reads resources through context, so context must be assigned before this
        // call.
        setTextSize(24);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidateSelf();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    public void setTextSize(float sizeSp) {
        // Converts sp to pixels with the display metrics and rounds. For example, 24 sp on a
        // display that scales sp by 2 gives 48, which becomes both the paint's text size and each
        // side of the bounds.
        size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
                context.getResources().getDisplayMetrics()));
        paint.setTextSize(size);
        // Resets the bounds to a square at the origin, so any bounds a host set earlier are
        // replaced on every size change.
        setBounds(0, 0, size, size);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // The glyph bounds are measured against a baseline at 0, so subtracting their centre puts
        // the glyph's visual middle on the box's middle. For example, a box from 0 to 48 (centre
        // 24) and a glyph from -30 to 2 (centre -14) give a baseline at 38.
        float y = bounds.exactCenterY() - textBounds.exactCenterY();
        // CENTER alignment makes x the glyph's horizontal middle rather than its left edge.
        canvas.drawText(text, bounds.exactCenterX(), y, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the glyph's pixels are painted and the rest of the square stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
