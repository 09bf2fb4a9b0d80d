/*
 * Binds posts to rows inflated from list_post_six, each with a Picasso thumbnail, a title, a
 * labelled date with a clock glyph, and a comment count with a comment glyph. Text colors follow
 * the image: each bind first paints the five text views in a default color, then, once Picasso has
 * set the bitmap, builds a Palette from it and paints them the inverse of its vibrant color. The
 * constructor fills static settings, fonts and colors read by the static holder and the static
 * setTextColors, so an adapter must be constructed before any holder. The holder sets fonts, first
 * colors and date visibility once; bindPost sets everything per post.
 */
package com.mivanix.wp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.HtmlUtils;
import com.mivanix.wp.data.Post;

import java.util.List;

public class PostSixAdapter extends RecyclerView.Adapter<PostSixAdapter.PostSixHolder> {

    private List<Post> posts;
    static Context context;
    static Typeface textFont, iconFont;
    /**
     * Static so the static holder can reach them; a newer adapter overwrites them for the whole
     * class.
     */
    static AppSettings settings;
    /**
     * Each constructor resets these. textColor is the color a row's text takes until its own
     * image gives one.
     */
    static int whiteColor, textColor;
    @Override
    public PostSixHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(PostSixHolder postSixHolder, int position) {
        bindPost(postSixHolder,position);
    }

    /**
     * Must run before onCreateViewHolder, because PostSixHolder reads settings and both typefaces
     * when it is constructed.
     */
    public PostSixAdapter(Context context, List<Post> posts) {
        this.posts = posts;
        this.context = context;
        settings = new AppSettings(context);
        textFont = settings.getTypeface();
        iconFont = Typeface.createFromAsset(this.context.getAssets(), "font/fontawesome-webfont.ttf");
        // whiteColor is the default passed to getVibrantColor, used when the image's palette has
        // no vibrant swatch.
        whiteColor = context.getResources().getColor(R.color.white);
        textColor = context.getResources().getColor(R.color.black);
    }
    /**
     * Inflated with attachToRoot false because RecyclerView attaches the row itself.
     */
    public PostSixHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_post_six, parent, false);
        return new PostSixHolder(v);
    }
    /** The row's texts and icons all take one color. */
    private static void setTextColors(PostSixHolder holder, int color) {
        holder.titleView.setTextColor(color);
        holder.dateView.setTextColor(color);
        holder.commentView.setTextColor(color);
        holder.commentLogoView.setTextColor(color);
        holder.dateLogoView.setTextColor(color);
    }

    /**
     * holder is final because the anonymous Picasso callback below captures it.
     */
    public void bindPost(final PostSixHolder holder, int position) {
        if (posts.get(position).getCommentStatus().equals("open")) {
            holder.commentView.setVisibility(View.VISIBLE);
        } else {
            holder.commentView.setVisibility(View.INVISIBLE);
        }
        // The date line is the date label, " : " and the formatted date; the clock glyph beside it
        // renders through iconFont.
        holder.dateView.setText(context.getResources().getString(R.string.date) + " : " + settings.formatContent(posts.get(position).getDate()));
        holder.dateLogoView.setText(context.getResources().getString(R.string.fa_clock_o));

        // An empty or whitespace-only thumbnail falls back to the configured default image URL.
        String imageUrl = HtmlUtils.getThumbnail(posts.get(position));
        if (imageUrl.trim().equals("")) {
            imageUrl = settings.getDefaultImageUrl();
        }
        // Reset because a recycled holder may still be GONE after an earlier failed load.
        holder.imageView.setVisibility(View.VISIBLE);
        // This runs on every bind, so the constructor's parsed colors last only until the first
        // bind. It comes before the load below, whose callback runs at once for a cached image.
        setTextColors(holder, textColor);
        try {
            Picasso.with(context).load(Post.prepareUrl(imageUrl))
                    .into(holder.imageView, new Callback.EmptyCallback() {
                        // The cast expects Picasso to have set a BitmapDrawable; Palette.generate
                        // runs synchronously here, on the thread that delivers the callback.
                        @Override
                        public void onSuccess() {
                            // text color is the inverse of a color taken from the image's palette
                            setTextColors(holder, invertColor(android.support.v7.graphics.Palette.from(((BitmapDrawable) holder.imageView.getDrawable()).getBitmap()).generate().getVibrantColor(whiteColor)));
                        }
                    });
        } catch (Exception e) {
            holder.imageView.setVisibility(View.GONE);
        }
        holder.titleView.setText(posts.get(position).getTitle());

        holder.commentLogoView.setText(context.getResources().getString(R.string.fa_comment_o));
        // A positive count gives the number, a space and the textComment string, e.g. 3 gives "3 "
        // followed by that string; zero or less shows noCommentCount.
        if (posts.get(position).getCommentCount() > 0)
            holder.commentView.setText(posts.get(position).getCommentCount() + " " + context.getResources().getString(R.string.textComment));
        else
            holder.commentView.setText(R.string.noCommentCount);

        // This runs last, so the setting decides the final visibility of the comment text and its
        // icon.
        if (settings.isCommentsShown()) {
            holder.commentView.setVisibility(View.VISIBLE);
            holder.commentLogoView.setVisibility(View.VISIBLE);
        } else {
            holder.commentView.setVisibility(View.GONE);
            holder.commentLogoView.setVisibility(View.GONE);
        }



    }
    /**
     * Each RGB channel becomes 255 minus its value and alpha is kept, e.g. 0xFF336699 becomes
     * 0xFFCC9966. Colors near mid-grey barely change, e.g. a channel of 0x80 becomes 0x7F, so text
     * on such images gets little contrast.
     */
    public static int invertColor(int color) {
        int a, r, g, b;
        a = Color.alpha(color);
        r = 255 - Color.red(color);
        g = 255 - Color.green(color);
        b = 255 - Color.blue(color);
        return Color.argb(a, r, g, b);
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }



    @Override
    public int getItemCount() {
        return posts.size();
    }
    /**
     * Static nested class, so it reaches only the adapter's static settings and fonts.
     */
    public static class PostSixHolder extends RecyclerView.ViewHolder {
        TextView  titleView;
        TextView dateView,dateLogoView;
        TextView commentView;
        TextView commentLogoView;
        ImageView imageView;
        PostSixHolder(View itemView) {
            super(itemView);
            //get element
            dateView = (TextView) itemView.findViewById(R.id.list_post_six_date);
            titleView = (TextView) itemView.findViewById(R.id.list_post_six_title);
            commentView = (TextView) itemView.findViewById(R.id.list_post_six_comment);
            imageView = (ImageView) itemView.findViewById(R.id.list_post_six_img);
            commentLogoView = (TextView) itemView.findViewById(R.id.list_post_six_comment_logo);
            dateLogoView = (TextView) itemView.findViewById(R.id.list_post_six_date_logo);
            //config

            titleView.setTextColor(Color.parseColor(settings.getListSecondTextColor()));
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
            // failing holder creation.
            dateLogoView.setTextColor(Color.parseColor(settings.getListHeaderTextColor()));
            commentLogoView.setTextColor(Color.parseColor(settings.getListHeaderTextColor()));
            commentView.setTextColor(Color.parseColor(settings.getListHeaderTextColor()));
            dateView.setTextColor(Color.parseColor(settings.getListHeaderTextColor()));

            titleView.setTypeface(textFont);
            dateView.setTypeface(textFont);
            commentView.setTypeface(textFont);
            commentLogoView.setTypeface(iconFont);
            dateLogoView.setTypeface(iconFont);
            // Date text and clock glyph are hidden together; INVISIBLE keeps their space, so the
            // row layout does not shift.
            if (settings.isPostDate()) {
                dateView.setVisibility(View.VISIBLE);
                dateLogoView.setVisibility(View.VISIBLE);
            } else {
                dateView.setVisibility(View.INVISIBLE);
                dateLogoView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
