/*
 * Draws a text string in the bundled material.ttf asset as a square drawable, built the same way
 * as FontAwesomeDrawable but with its own font file. The constructor turns the dp size into
 * pixels, sets the text size to 88% of the box and prepares a single shared Paint. draw places the
 * text at fixed offsets, and the nested Builder passes the context, text and colour while fixing
 * every other option.
 */
package com.mivanix.wp.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class MaterialDrawable extends Drawable {
    /**
     * Shared by draw, setAlpha and setColorFilter, so alpha and filter changes take effect on the
     * next draw.
     */
    private final Paint paint;
    private final String text;
    private final int width;
    private final int height;
    private final float textSize;
    private final boolean antiAlias;
    private final boolean fakeBold;
    private final int color;
    private final float shadowRadius;
    private final float shadowDx;
    private final float shadowDy;
    private final int shadowColor;
    private final Context context;


    public MaterialDrawable(String text, int sizeInDp, int color, boolean antiAlias, boolean fakeBold,
                               float shadowRadius, float shadowDx, float shadowDy, int shadowColor, Context context) {
        this.context = context;
        this.text = text;
        // Text size is 88% of the square box; 32 dp at density 1 gives a 32 px box and 28.16 px
        // text.
        this.textSize = dpToPx(sizeInDp) * 0.88f;
        this.height = dpToPx(sizeInDp);
        // Both sides use the same converted size; at density 1.5 a 32 dp request reports 48 by 48.
        this.width = dpToPx(sizeInDp);
        this.color = color;
        this.antiAlias = antiAlias;
        this.fakeBold = fakeBold;
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        this.shadowColor = shadowColor;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // With center alignment, the x passed to drawText marks the middle of the text.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(this.color);
        paint.setTextSize(this.textSize);
        // The font file is read from assets for each new instance.
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/material.ttf"));
        paint.setAntiAlias(this.antiAlias);
        paint.setFakeBoldText(this.fakeBold);
        // A radius of 0, the Builder's default, means no shadow is drawn.
        paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, this.shadowColor);
    }


    @Override
    public int getIntrinsicHeight() {
        return height;
    }


    @Override
    public int getIntrinsicWidth() {
        return width;
    }


    @Override
    public void draw(final Canvas canvas) {
        // Coordinates are taken from the canvas origin; the drawable's bounds are not consulted.
        final float xPos = width / 2f;
        // The baseline sits one text size below the top, e.g. 28.16 px in a 32 px box.
        final float yPos = textSize;

        canvas.drawText(text, xPos, yPos, paint);
    }


    @Override
    public void setAlpha(final int alpha) {
        paint.setAlpha(alpha);
    }


    @Override
    public void setColorFilter(final ColorFilter cf) {
        paint.setColorFilter(cf);
    }


    @Override
    public int getOpacity() {
        // Reported as translucent because only the glyph is painted and the rest of the box is
        // left clear.
        return PixelFormat.TRANSLUCENT;
    }

    //Convert dp to pixels
    private int dpToPx(final int dps) {
        // Scales by the display density, so a dp is the same size on every screen; at density
        // 1.5, 32 dp becomes 48 px, rounded to a whole pixel.
        return Math.round(context.getResources().getDisplayMetrics().density * dps);
    }

    //MaterialDrawable Builder
    public static class Builder {
        private Context context;
        private String text;
        /**
         * With no setters on the Builder, these defaults are final for every built drawable,
         * except the colour, which the constructor replaces.
         */
        private int sizeInDp = 32;
        private int color = Color.GRAY;
        private boolean antiAlias = true;
        private boolean fakeBold = true;
        private float shadowRadius = 0f;
        private float shadowDx = 0f;
        private float shadowDy = 0f;
        private int shadowColor = Color.WHITE;

        public Builder(final Context context, final String text, final int color) {
            this.context = context;
            this.text = text;
            this.color = color;
        }

        public MaterialDrawable build() {
            return new MaterialDrawable(text, sizeInDp, color, antiAlias, fakeBold, shadowRadius, shadowDx, shadowDy, shadowColor,context);
        }
    }

}
