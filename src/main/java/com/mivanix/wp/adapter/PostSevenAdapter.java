/*
 * Binds posts to rows inflated from list_post_seven that show only a title and a Picasso
 * thumbnail. Here the context is an instance field and no icon font is loaded. settings and
 * textFont stay static because the static holder reads them when it is built, so an adapter must
 * be constructed before its holders.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.HtmlUtils;
import com.mivanix.wp.data.Post;

import java.util.List;

public class PostSevenAdapter extends RecyclerView.Adapter<PostSevenAdapter.PostSevenHolder> {
    Context context;
    List<Post> posts;
    /**
     * Static so the static holder can reach them; each constructor call overwrites them for the
     * whole class.
     */
    static AppSettings settings;
    static Typeface textFont;

    @Override
    public PostSevenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(PostSevenHolder postSevenHolder, int position) {
        bindPost(postSevenHolder,position);
    }
    /**
     * Must run before any holder is created, since PostSevenHolder reads settings and textFont in
     * its constructor.
     */
    public PostSevenAdapter(Context context, List<Post> posts) {
        this.context = context;
        this.posts = posts;
        settings = new AppSettings(context);
        textFont = settings.getTypeface();
    }
    public PostSevenHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_post_seven, parent, false);
        return new PostSevenHolder(v);
    }
    /**
     * Only the title and image change per post; colors and font are fixed once per holder.
     */
    public void bindPost(PostSevenHolder holder, int position) {
        holder.titleView.setText(posts.get(position).getTitle());

        // An empty or whitespace-only thumbnail falls back to the configured default image URL.
        String imageUrl = HtmlUtils.getThumbnail(posts.get(position));
        if (imageUrl.trim().equals("")) {
            imageUrl = settings.getDefaultImageUrl();
        }
        // Reset because a recycled holder may still be GONE from a failed load for an earlier
        // post.
        holder.imageView.setVisibility(View.VISIBLE);
        try {
            Picasso.with(context).load(Post.prepareUrl(imageUrl))
                    .into(holder.imageView);
        } catch (Exception e) {
            holder.imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }



    @Override
    public int getItemCount() {
        return posts.size();
    }
public static class PostSevenHolder extends RecyclerView.ViewHolder {
    ImageView imageView;
    TextView titleView;
    RelativeLayout backgroundView;

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a bad
     * settings color fails holder creation.
     */
    PostSevenHolder(View itemView) {
        super(itemView);

        imageView = (ImageView) itemView.findViewById(R.id.list_post_seven_img);
        titleView = (TextView) itemView.findViewById(R.id.list_post_seven_title);
        backgroundView = (RelativeLayout) itemView.findViewById(R.id.list_seven_background);
        //config
        titleView.setTypeface(textFont);
        titleView.setTextColor(Color.parseColor(settings.getListFirstTextColor()));
        backgroundView.setBackgroundColor(Color.parseColor(settings.getListFirstBgColor()));
    }
}

}
