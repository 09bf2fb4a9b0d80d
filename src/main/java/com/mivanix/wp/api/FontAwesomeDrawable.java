/*
 * Draws a text string in the bundled fontawesome-webfont.ttf asset as a square drawable. The
 * constructor converts the requested dp size to pixels once, sets the text size to 88% of that box
 * and configures one Paint, which draw, setAlpha and setColorFilter then share. The nested Builder
 * takes the context, text and colour and fills the remaining constructor arguments with fixed
 * defaults.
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

public class FontAwesomeDrawable extends Drawable {
    /**
     * One paint holds the typeface, size, colour, alpha, colour filter and shadow; every draw call
     * uses its current state.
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


    public FontAwesomeDrawable(String text, int sizeInDp, int color, boolean antiAlias, boolean fakeBold,
                               float shadowRadius, float shadowDx, float shadowDy, int shadowColor, Context context) {
        this.context = context;
        this.text = text;
        // The glyph size is 88% of the square bounds; 32 dp at density 1 gives a 32 px box and a
        // 28.16 px text size.
        this.textSize = dpToPx(sizeInDp) * 0.88f;
        // Width and height are both the converted size, so the intrinsic box is square; a 32 dp
        // request at density 2 reports 64 by 64.
        this.height = dpToPx(sizeInDp);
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
        // Center alignment makes the x given to drawText the middle of the text, which draw sets
        // to half the width.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(this.color);
        paint.setTextSize(this.textSize);
        // The typeface is loaded from assets again for each new drawable.
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf"));
        paint.setAntiAlias(this.antiAlias);
        paint.setFakeBoldText(this.fakeBold);
        // With the Builder's default radius of 0, no shadow is drawn.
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
        // Positions are measured from the canvas origin and getBounds() is not read, so the glyph
        // lands at the same offsets whatever bounds the view assigns.
        final float xPos = width / 2f;
        // y is the text baseline, set to the text size so the glyph sits inside the box, e.g.
        // 28.16 px down in a 32 px box.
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
        // Translucent, because only the glyph's pixels are painted and the rest of the box stays
        // clear.
        return PixelFormat.TRANSLUCENT;
    }

    //Convert dp to pixels
    private int dpToPx(final int dps) {
        // Scales by the display density, so a dp is the same size on every screen; with density
        // 2, 32 dp gives 64 px. Math.round yields whole pixels.
        return Math.round(context.getResources().getDisplayMetrics().density * dps);
    }

    //FontAwesomeDrawable Builder
    public static class Builder {
        private Context context;
        private String text;
        /**
         * The Builder has no setters, so size, anti-aliasing, fake bold and shadow always keep
         * these defaults; the grey default colour is always replaced by the constructor's
         * argument.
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

        public FontAwesomeDrawable build() {
            return new FontAwesomeDrawable(text, sizeInDp, color, antiAlias, fakeBold, shadowRadius, shadowDx, shadowDy, shadowColor,context);
        }
    }

}
