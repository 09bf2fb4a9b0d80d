/*
 * A ShapeDrawable that fills its bounds with the builder's colour and draws the builder's text on
 * top. draw sizes the text to half the shorter side and centres it both ways. Alpha and colour
 * filter are applied to the box and the text alike. Builder collects font and size; build supplies
 * text and colour and creates a new drawable each time.
 */
package com.mivanix.wp.CustomeViews.view.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * A coloured box with a short text (e.g. a letter avatar) centred on it in white:
 * TextDrawable.builder().beginConfig().useFont(tf).width(100).height(100).endConfig()
 * .build("A", color).
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint;
    private final String text;
    private final int width;
    private final int height;

    private TextDrawable(Builder builder) {
        super(new RectShape());
        this.text = builder.text;
        this.width = builder.width;
        this.height = builder.height;
        // The inherited paint fills the RectShape, so this sets the box colour.
        getPaint().setColor(builder.color);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(builder.font);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // When the bounds are empty the builder's width and height are used instead; with the
        // builder defaults of -1 the text size would come out negative.
        int w = r.width() > 0 ? r.width() : width;
        int h = r.height() > 0 ? r.height() : height;
        // The text is half as high as the shorter side and centred both ways.
        textPaint.setTextSize(Math.min(w, h) / 2f);
        // ascent is negative and descent positive, so subtracting their average lowers the
        // baseline until the glyphs sit centred. For h = 100 with ascent -46 and descent 12, y =
        // 50 + 17 = 67.
        float y = r.top + h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.left + w / 2f, y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Passing alpha to the text paint as well keeps the letter fading together with the box.
        super.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
        // The text paint gets the same filter so a tint affects both layers.
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the box colour may carry alpha and the anti-aliased text
        // has partly transparent edges.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The builder defaults of -1 report that there is no intrinsic width unless one was set.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public static class Builder {
        private String text = "";
        private int color = Color.GRAY;
        private int width = -1;
        private int height = -1;
        /**
         * Used when useFont is never called; useFont(null) replaces it with null.
         */
        private Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);

        private Builder() {
        }

        /**
         * beginConfig and endConfig return the same builder unchanged and only make the call chain
         * read in sections.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * Text and colour are stored on the builder itself, so one builder can make several
         * drawables, each taking the values current when build is called.
         */
        public TextDrawable build(String text, int color) {
            this.text = text;
            this.color = color;
            return new TextDrawable(this);
        }
    }
}
