/*
 * Binds posts to rows inflated from list_post_four, showing a title, a date, an excerpt, a Picasso
 * thumbnail and the post's category names read from a local CategoryDatabase. The constructor
 * fills static settings and font fields that the static holder reads when it is created, so an
 * adapter must be built before any of its holders. The holder applies colors, fonts and date
 * visibility once. bindPost sets the per-post content on each bind and calls categoryNames, which
 * both returns the joined names and sets the category view's visibility.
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
import com.mivanix.wp.data.CategoryDatabase;
import com.mivanix.wp.data.Post;

import java.util.List;

public class PostFourAdapter extends RecyclerView.Adapter<PostFourAdapter.PostFourHolder> {

    /**
     * Static so the static nested holder can reach them; each constructor call replaces them for
     * every later holder of this class.
     */
    static Context context;
    static AppSettings settings;
    static Typeface textFont, iconFont;
    private List<Post> posts;

    @Override
    public PostFourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(PostFourHolder postFourHolder, int position) {
        bindPost(postFourHolder,position);
    }
    /**
     * Must run before any holder is created, since PostFourHolder's constructor reads settings and
     * textFont.
     */
    public PostFourAdapter(Context context, List<Post> posts) {
        this.posts = posts;
        this.context = context;
        settings = new AppSettings(context);
        textFont = settings.getTypeface();
        iconFont = Typeface.createFromAsset(this.context.getAssets(), "font/fontawesome-webfont.ttf");
    }
    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    public PostFourHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_post_four, parent, false);
        return new PostFourHolder(v);
    }
    /**
     * Holders are recycled, so each view's text and visibility is set on every bind.
     */
    public void  bindPost(PostFourHolder holder, int position) {
        holder.dateView.setText(settings.formatContent(posts.get(position).getDate()));


        // Only an exactly empty excerpt collapses the view with GONE; whitespace still shows. The
        // VISIBLE branch is needed to restore a recycled holder that had collapsed it.
        String excerpt = HtmlUtils.getExcerpt(posts.get(position));
        if (excerpt.equals("")) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(excerpt);
        }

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
        holder.titleView.setText(posts.get(position).getTitle());

        // categoryNames sets the view's visibility before its returned text is applied, so a post
        // with no categories ends with an empty, INVISIBLE view.
        holder.categoryView.setText(categoryNames(posts.get(position).getId(),context,holder.categoryView));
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
     * Colors and fonts come only from settings, so they are applied once here rather than on each
     * bind.
     */
    public static class PostFourHolder extends RecyclerView.ViewHolder {
        TextView  titleView;
        TextView dateView;
        TextView categoryView;
        TextView contentView;
        ImageView imageView;
        LinearLayout backgroundView;

        PostFourHolder(View itemView) {
            super(itemView);
            //get element
            dateView = (TextView) itemView.findViewById(R.id.list_post_four_date);
            titleView = (TextView) itemView.findViewById(R.id.list_post_four_title);
            categoryView = (TextView) itemView.findViewById(R.id.list_post_four_cat);
            imageView = (ImageView) itemView.findViewById(R.id.list_post_four_img);
            contentView = (TextView) itemView.findViewById(R.id.list_post_four_content);
            backgroundView = (LinearLayout) itemView.findViewById(R.id.list_post_four_background);
            //config
            backgroundView.setBackgroundColor(Color.parseColor(settings.getListSecondBgColor()));
            titleView.setTextColor(Color.parseColor(settings.getListSecondTextColor()));
            contentView.setTextColor(Color.parseColor(settings.getListFirstTextColor()));
            // The category and date share the header text color; Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            categoryView.setTextColor(Color.parseColor(settings.getListHeaderTextColor()));
            dateView.setTextColor(Color.parseColor(settings.getListHeaderTextColor()));

            titleView.setTypeface(textFont);
            dateView.setTypeface(textFont);
            categoryView.setTypeface(textFont);
            contentView.setTypeface(textFont);
            // INVISIBLE keeps the date's space, so rows keep the same layout with dates off.
            if (settings.isPostDate()) {
                dateView.setVisibility(View.VISIBLE);
            } else {
                dateView.setVisibility(View.INVISIBLE);
            }

        }

    }
    // joins the post's category names with commas; hides the view when there are none
    private String categoryNames(int postId, Context context, TextView categoryView) {
        String joined = "";
        // A database is opened, queried once and closed on every bind of a row.
        CategoryDatabase database = new CategoryDatabase(context);
        database.open();
        List<String> names = database.getCategoryNames(postId);
        database.close();
        // INVISIBLE, not GONE, so the row keeps the category line's height.
        if (names.size() == 0) {
            categoryView.setVisibility(View.INVISIBLE);
        } else {
            categoryView.setVisibility(View.VISIBLE);
            joined = "";
            // Names are joined by a bare comma with no space, e.g. ["News", "Tech"] gives
            // "News,Tech"; no comma follows the last name.
            for (int i = 0; i < names.size(); i++) {
                joined += names.get(i);
                if (i < names.size() - 1)
                    joined += ",";
            }
        }
        return joined;
    }
}
