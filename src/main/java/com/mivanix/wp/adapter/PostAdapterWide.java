/*
 * Shows each post as a wide cell from list_post_wide, with its title, formatted date and a
 * Picasso-loaded image. The context, settings and typeface are static fields written by every
 * constructor and read by the holder constructor. As a result, the newest adapter's values apply
 * to holders and image loads of every instance. Styling and date visibility are fixed once per
 * holder; text and image are set on each bind.
 */
package com.mivanix.wp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.HtmlUtils;
import com.mivanix.wp.data.Post;

import java.util.List;

/**
 * Adapter for list_post_wide (list type 3): a full-width image with the title and date on a bar
 * over its lower edge. Like its siblings, settings and the typeface are static and read by the
 * holder, so the adapter must be created before its holders.
 */
public class PostAdapterWide extends RecyclerView.Adapter<PostAdapterWide.PostWideHolder> {

    private List<Post> posts;
    /**
     * Assigned through this. but static, so creating another adapter replaces the context used for
     * inflation and image loading in all existing ones.
     */
    static Context context;
    static Typeface textFont;
    static AppSettings settings;

    /**
     * The list is kept by reference, so getItemCount follows the caller's changes.
     */
    public PostAdapterWide(Context context, List<Post> posts) {
        this.posts = posts;
        this.context = context;
        settings = new AppSettings(context);
        textFont = settings.getTypeface();
    }

    @Override
    public PostWideHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_post_wide, parent, false);
        return new PostWideHolder(v);
    }

    @Override
    public void onBindViewHolder(PostWideHolder holder, int position) {
        holder.titleView.setText(posts.get(position).getTitle());
        // The raw post date goes through settings.formatContent before display. It is set even
        // when the holder has hidden the date view.
        holder.dateView.setText(settings.formatContent(posts.get(position).getDate()));

        String imageUrl = HtmlUtils.getThumbnail(posts.get(position));
        // A blank thumbnail falls back to the default image URL.
        if (imageUrl.trim().equals("")) {
            imageUrl = settings.getDefaultImageUrl();
        }
        // Reset on every bind because a recycled holder may still be GONE after a failed load.
        holder.imageView.setVisibility(View.VISIBLE);
        try {
            Picasso.with(context).load(Post.prepareUrl(imageUrl))
                    .into(holder.imageView);
        } catch (Exception e) {
            // GONE removes the image's space from the layout, unlike the INVISIBLE used by
            // ItemAdapter. Only errors thrown while building the request reach here.
            holder.imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public static class PostWideHolder extends RecyclerView.ViewHolder {
        TextView titleView, dateView;
        ImageView imageView;
        LinearLayout barView;

        PostWideHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.list_post_wide_title);
            dateView = (TextView) itemView.findViewById(R.id.list_post_wide_date);
            imageView = (ImageView) itemView.findViewById(R.id.list_post_wide_img);
            barView = (LinearLayout) itemView.findViewById(R.id.list_post_wide_bar);
            //config
            barView.setBackgroundColor(Color.parseColor(settings.getListFirstBgColor()));
            // Title and date always share one text colour and one typeface; only the bar takes the
            // background colour.
            titleView.setTextColor(Color.parseColor(settings.getListFirstTextColor()));
            dateView.setTextColor(Color.parseColor(settings.getListFirstTextColor()));
            titleView.setTypeface(textFont);
            dateView.setTypeface(textFont);
            // Date visibility is read once per holder, as in the other list adapters.
            if (settings.isPostDate()) {
                // The setting is read only when the holder is built, so cells already created keep
                // their state if the setting changes later.
                dateView.setVisibility(View.VISIBLE);
            } else {
                dateView.setVisibility(View.GONE);
            }
        }
    }
}
