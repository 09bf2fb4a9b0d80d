/*
 * Shows posts in a RecyclerView as an image with a title bar. The image is the post's thumbnail as
 * found by HtmlUtils or, when that is blank, the default image URL from the settings. Context,
 * settings and fonts are static so the static holder can style titles with the list colours and
 * font. Each constructor call replaces these values for all instances.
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

public class PostEightAdapter extends RecyclerView.Adapter {

    private List<Post> posts;
    /**
     * Static so PostEightViewHolder can read them; a newer adapter overwrites them.
     */
    static Typeface titleTypeface, iconTypeface;
    static Context context;
    static AppSettings settings;

    public PostEightAdapter(Context context, List<Post> posts) {
        this.posts = posts;
        this.context = context;
        settings = new AppSettings(context);
        titleTypeface = settings.getTypeface();
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
    }

    public PostEightViewHolder createPostHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_post_eight, parent, false);
        return new PostEightViewHolder(view);
    }

    public void bindPost(PostEightViewHolder holder, int position) {


        String imageUrl = HtmlUtils.getThumbnail(posts.get(position));
        // A thumbnail made only of whitespace counts as none and falls back to the default image.
        // The trim is used only for this check.
        if (imageUrl.trim().equals("")) imageUrl = settings.getDefaultImageUrl();
        // Reset because a recycled row may have been hidden by an earlier failed load.
        holder.image.setVisibility(View.VISIBLE);
        try {
            Picasso.with(context).load(Post.normalizeUrl(imageUrl)).into(holder.image);
        } catch (Exception ex) {
            // GONE removes the image's space, so the row shows only the title.
            holder.image.setVisibility(View.GONE);
        }
        holder.title.setText(posts.get(position).getTitle());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public static class PostEightViewHolder extends RecyclerView.ViewHolder {


        TextView title;
        LinearLayout container;
        ImageView image;


        PostEightViewHolder(View itemView) {
            super(itemView);

            this.title = (TextView) itemView.findViewById(R.id.list_post_eight_title);
            this.image = (ImageView) itemView.findViewById(R.id.list_post_eight_img);
            this.container = (LinearLayout) itemView.findViewById(R.id.list_post_eight);


            // Colours are parsed when the holder is created, so the settings strings must be valid
            // for Color.parseColor; otherwise parsing throws and the holder is not built.
            this.title.setTextColor(Color.parseColor(settings.getListFirstTextColor()));
            this.title.setBackgroundColor(Color.parseColor(settings.getListFirstBgColor()));
            this.title.setTypeface(titleTypeface);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindPost((PostEightViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPostHolder(parent, viewType);
    }
}
