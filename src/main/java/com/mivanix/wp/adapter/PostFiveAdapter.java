/*
 * Binds a list of posts to RecyclerView rows inflated from list_post_five, each showing a title, a
 * formatted date, a Picasso thumbnail and a comment count beside an icon glyph. The constructor
 * stores the context, an AppSettings instance and two typefaces in static fields. The static
 * holder class reads those fields when it is built, so an adapter must exist before any holder is
 * created, and a newer adapter's values apply to every holder created after it. The holder looks
 * up its views and applies colors, fonts and date visibility once; bindPost fills the per-post
 * text, image and comment visibility on every bind.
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

public class PostFiveAdapter extends RecyclerView.Adapter<PostFiveAdapter.PostFiveHolder> {

    /**
     * Held by reference, not copied, so getItemCount and bindPost always read the caller's current
     * list.
     */
    private List<Post> posts;
    /**
     * Static so the static nested holder can reach them; each constructor call overwrites them for
     * the whole class.
     */
    static Context context;
    static Typeface textFont, iconFont;
    static AppSettings settings;

    @Override
    public PostFiveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(PostFiveHolder postFiveHolder, int position) {
        bindPost(postFiveHolder,position);
    }
    /**
     * Must run before onCreateViewHolder, because PostFiveHolder's constructor reads settings and
     * both typefaces. Typeface.createFromAsset fails if the font file is not in the app assets.
     */
    public PostFiveAdapter(Context context, List<Post> posts) {
        this.posts = posts;
        this.context = context;
        settings = new AppSettings(context);
        textFont = settings.getTypeface();
        iconFont = Typeface.createFromAsset(this.context.getAssets(), "font/fontawesome-webfont.ttf");
    }
    /**
     * attachToRoot is false because RecyclerView attaches the row itself; parent is still passed
     * so the layout's root params are resolved against it.
     */
    public PostFiveHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_post_five, parent, false);
        return new PostFiveHolder(v);
    }
    /**
     * Runs for new and recycled holders alike, so every per-post view state is set here again
     * rather than kept from the previous post.
     */
    public void bindPost(PostFiveHolder holder, int position) {
        if (posts.get(position).getCommentStatus().equals("open")) {
            holder.commentView.setVisibility(View.VISIBLE);
        } else {
            holder.commentView.setVisibility(View.INVISIBLE);
        }
        holder.dateView.setText(settings.formatContent(posts.get(position).getDate()));


        // A thumbnail that is empty or only whitespace falls back to the configured default image
        // URL.
        String imageUrl = HtmlUtils.getThumbnail(posts.get(position));
        if (imageUrl.trim().equals("")) {
            imageUrl = settings.getDefaultImageUrl();
        }
        // Reset because a recycled holder may still be GONE after a failed load for an earlier
        // post.
        holder.imageView.setVisibility(View.VISIBLE);
        try {
            Picasso.with(context).load(Post.prepareUrl(imageUrl))
                    .into(holder.imageView);
        } catch (Exception e) {
            // Any exception from the chained Picasso call hides the image. GONE also frees its layout
            // space.
            holder.imageView.setVisibility(View.GONE);
        }
        holder.titleView.setText(posts.get(position).getTitle());

        // The glyph string only renders as an icon because the holder gives commentLogoView the
        // icon font.
        holder.commentLogoView.setText(context.getResources().getString(R.string.fa_comment_o));
        // A count above zero is shown as the bare number, e.g. 5 shows "5"; zero or less shows the
        // noCommentCount resource.
        if (posts.get(position).getCommentCount() > 0)
            holder.commentView.setText(String.valueOf(posts.get(position).getCommentCount()));
        else
            holder.commentView.setText(R.string.noCommentCount);
        // This runs last, so the setting decides the final visibility of the comment text and
        // icon.
        if (settings.isCommentsShown()) {
            holder.commentView.setVisibility(View.VISIBLE);
            holder.commentLogoView.setVisibility(View.VISIBLE);
        } else {
            holder.commentView.setVisibility(View.GONE);
            holder.commentLogoView.setVisibility(View.GONE);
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
    /**
     * Styling here depends only on settings, not on the post, so it is applied once per holder
     * instead of on each bind.
     */
    public static class PostFiveHolder extends RecyclerView.ViewHolder {
        TextView  titleView;
        TextView dateView;
        TextView commentView;
        TextView commentLogoView;
        ImageView imageView;
        LinearLayout backgroundView;
        PostFiveHolder(View itemView) {
            super(itemView);
            //get element
            dateView = (TextView) itemView.findViewById(R.id.list_post_five_date);
            titleView = (TextView) itemView.findViewById(R.id.list_post_five_title);
            commentView = (TextView) itemView.findViewById(R.id.list_post_five_comment);
            imageView = (ImageView) itemView.findViewById(R.id.list_post_five_img);
            backgroundView = (LinearLayout) itemView.findViewById(R.id.list_post_five);
            commentLogoView = (TextView) itemView.findViewById(R.id.list_post_five_comment_logo);
            //config
            backgroundView.setBackgroundColor(Color.parseColor(settings.getListSecondBgColor()));
            titleView.setTextColor(Color.parseColor(settings.getListSecondTextColor()));
            commentLogoView.setTextColor(Color.parseColor(settings.getListFirstTextColor()));
            commentView.setTextColor(Color.parseColor(settings.getListFirstTextColor()));
            dateView.setTextColor(Color.parseColor(settings.getListHeaderTextColor()));

            titleView.setTypeface(textFont);
            dateView.setTypeface(textFont);
            commentView.setTypeface(textFont);
            commentLogoView.setTypeface(iconFont);

            // INVISIBLE keeps the date's space in the layout, so rows keep the same shape when
            // dates are off.
            if (settings.isPostDate()) {
                dateView.setVisibility(View.VISIBLE);
            } else {
                dateView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
