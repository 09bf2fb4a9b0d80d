/*
 * Binds posts to rows inflated from list_post_three, each with a Picasso thumbnail, a title, a
 * labelled date and a comment count. The constructor stores context, settings and typefaces in
 * static fields that the static holder reads at creation, so an adapter must be constructed first.
 * The holder applies colors, fonts and date visibility once; bindPost fills each post's text and
 * image and decides comment visibility on every bind.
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

public class PostThreeAdapter extends RecyclerView.Adapter<PostThreeAdapter.PostThreeHolder> {

    /**
     * Static so the static holder can reach them; each new adapter replaces them for later
     * holders.
     */
    static Context context;
    static Typeface textFont, iconFont;
    static AppSettings settings;
    private List<Post> posts;

    @Override
    public PostThreeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(PostThreeHolder postThreeHolder, int position) {
        bindPost(postThreeHolder,position);
    }

    /**
     * Must run before onCreateViewHolder, because PostThreeHolder's constructor reads settings and
     * textFont.
     */
    public PostThreeAdapter(Context context, List<Post> posts) {
        this.posts = posts;
        this.context = context;
        settings = new AppSettings(context);
        textFont = settings.getTypeface();
        iconFont = Typeface.createFromAsset(this.context.getAssets(), "font/fontawesome-webfont.ttf");
    }
    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    public  PostThreeHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_post_three, parent, false);
        return new PostThreeHolder(v);
    }
    /**
     * Holders are recycled, so the text and visibility of each view are set on every bind.
     */
    public void bindPost(PostThreeHolder holder, int position) {
        // The date line is the date label, " : " and the formatted date.
        holder.dateView.setText(context.getResources().getString(R.string.date) + " : " + settings.formatContent(posts.get(position).getDate()));


        // An empty or whitespace-only thumbnail falls back to the configured default image URL.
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
            holder.imageView.setVisibility(View.GONE);
        }
        holder.titleView.setText(posts.get(position).getTitle());


        // A positive count gives the number, a space and the commentt string, e.g. 2 gives "2 "
        // followed by it; zero or less shows noCommentCount.
        if (posts.get(position).getCommentCount() > 0)
            holder.commentView.setText(posts.get(position).getCommentCount() + " " + context.getResources().getString(R.string.commentt));
        else
            holder.commentView.setText(R.string.noCommentCount);
        // The setting alone decides whether the comment count is shown; GONE frees its space.
        if (settings.isCommentsShown()) {
            holder.commentView.setVisibility(View.VISIBLE);
        } else {
            holder.commentView.setVisibility(View.GONE);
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
    public static class PostThreeHolder extends RecyclerView.ViewHolder {
        TextView  titleView;
        TextView dateView;
        TextView commentView;
        ImageView imageView;
        LinearLayout backgroundView;

        /**
         * Color.parseColor throws IllegalArgumentException on an unparseable settings color,
         * failing holder creation; date and comment share one text color.
         */
        PostThreeHolder(View itemView) {
            super(itemView);
            //get element
            dateView = (TextView) itemView.findViewById(R.id.list_post_three_date);
            titleView = (TextView) itemView.findViewById(R.id.list_post_three_title);
            commentView = (TextView) itemView.findViewById(R.id.list_post_three_comment);
            imageView = (ImageView) itemView.findViewById(R.id.list_post_three_img);
            backgroundView = (LinearLayout) itemView.findViewById(R.id.background_list_post_three);
            //config
            backgroundView.setBackgroundColor(Color.parseColor(settings.getListSecondBgColor()));
            titleView.setTextColor(Color.parseColor(settings.getListSecondTextColor()));
            dateView.setTextColor(Color.parseColor(settings.getListFirstTextColor()));
            commentView.setTextColor(Color.parseColor(settings.getListFirstTextColor()));


            titleView.setTypeface(textFont);
            dateView.setTypeface(textFont);
            commentView.setTypeface(textFont);
            // INVISIBLE keeps the date's space, so rows keep their shape when dates are off.
            if (settings.isPostDate()) {
                dateView.setVisibility(View.VISIBLE);
            } else {
                dateView.setVisibility(View.INVISIBLE);
            }
        }

    }
}
