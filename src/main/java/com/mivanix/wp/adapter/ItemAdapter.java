/*
 * Binds a list of posts to RecyclerView cells inflated from whichever layout the caller passes,
 * and each cell shows a title and a Picasso-loaded image. The constructor reads AppSettings once
 * and keeps the typeface. Colours and font are applied once when a holder is created, so recycled
 * cells keep them. The title and image are set again on every bind. The passed layout must contain
 * both ids that ItemHolder looks up.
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
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.HtmlUtils;
import com.mivanix.wp.data.Post;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Post cells of the main-page sections: image and title, in the cell layout the section passes
 * (cell_adp_main_post for the carousel, cell_adp_main_post2 for the grid; both hold the same ids).
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {
    Context context;
    int layout;
    /**
     * Kept by reference, not copied, so getItemCount always reads the list's current size.
     */
    List<Post> posts;
    AppSettings settings;
    Typeface textFont;

    public ItemAdapter(Context context, int layout, List<Post> posts) {
        this.context = context;
        this.layout = layout;
        this.posts = posts;
        settings = new AppSettings(context);
        textFont = settings.getTypeface();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed
        // only so the layout's own params are resolved.
        View v = LayoutInflater.from(context).inflate(layout, parent, false);
        ItemHolder holder = new ItemHolder(v);
        holder.titleView.setTypeface(textFont);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // settings colours must be in a form it accepts, such as "#RRGGBB".
        holder.titleView.setTextColor(Color.parseColor(settings.getListFirstTextColor()));
        v.setBackgroundColor(Color.parseColor(settings.getListFirstBgColor()));
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.titleView.setText(posts.get(position).getTitle());

        String imageUrl = HtmlUtils.getThumbnail(posts.get(position));
        // A blank thumbnail falls back to the default image URL.
        if (imageUrl.trim().equals("")) {
            imageUrl = settings.getDefaultImageUrl();
        }
        // Reset on every bind because a recycled holder may still carry INVISIBLE from an earlier
        // failed load.
        holder.imageView.setVisibility(View.VISIBLE);
        try {
            Picasso.with(context).load(Post.prepareUrl(imageUrl)).into(holder.imageView);
        } catch (Exception e) {
            holder.imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView;

        ItemHolder(View itemView) {
            super(itemView);
            // Both ids must exist in the layout passed to the adapter, because onCreateViewHolder
            // uses titleView straight away.
            imageView = (ImageView) itemView.findViewById(R.id.cell_adp_main_post_img);
            titleView = (TextView) itemView.findViewById(R.id.cell_adp_main_post_title);
        }
    }
}
