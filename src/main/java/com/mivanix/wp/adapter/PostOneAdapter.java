/*
 * Binds posts to rows inflated from list_post_one: a header holding the title, the excerpt body, a
 * Picasso thumbnail and a footer with the date and a labelled comment count. The constructor
 * stores context, settings and typefaces in static fields, which the static holder reads at
 * creation, so an adapter must be constructed before any holder. The holder colors the header,
 * body and footer and sets fonts and date visibility once; bindPost fills each post's text and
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

public class PostOneAdapter extends RecyclerView.Adapter<PostOneAdapter.PostOneHolder> {

    private List<Post> posts;
    /**
     * Static so the static holder can reach them; each new adapter replaces them for holders
     * created after it.
     */
    static Context context;
    static Typeface textFont, iconFont;
    static AppSettings settings;

   @Override
    public PostOneHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(PostOneHolder postOneHolder, int position) {
        bindPost(postOneHolder,position);
    }


    /**
     * Must run before onCreateViewHolder, because PostOneHolder's constructor reads settings and
     * textFont.
     */
    public PostOneAdapter(Context context, List<Post> posts) {
        this.posts = posts;
        this.context = context;
        settings = new AppSettings(context);
        textFont = settings.getTypeface();
        iconFont = Typeface.createFromAsset(this.context.getAssets(), "font/fontawesome-webfont.ttf");

    }
    /**
     * Inflated with attachToRoot false because RecyclerView adds the row itself.
     */
    public  PostOneHolder createHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.list_post_one, parent, false);
        return new PostOneHolder(v);
    }
    /**
     * Holders are recycled, so each per-post view state is set again on every bind.
     */
    public void bindPost(PostOneHolder holder, int position) {
        if (posts.get(position).getCommentStatus().equals("open")) {
            holder.commentView.setVisibility(View.VISIBLE);
        } else {
            holder.commentView.setVisibility(View.INVISIBLE);
        }
        holder.dateView.setText(settings.formatContent(posts.get(position).getDate()));


        String excerpt = HtmlUtils.getExcerpt(posts.get(position));
        // The excerpt is already plain text (HtmlUtils strips it once), so it is shown as it is. An
        // empty excerpt leaves the view visible with no text.
        holder.contentView.setText(excerpt);

        // An empty or whitespace-only thumbnail falls back to the configured default image URL.
        String imageUrl = HtmlUtils.getThumbnail(posts.get(position));
        if (imageUrl.trim().equals("")) {
            imageUrl = settings.getDefaultImageUrl();
        }
        // Reset because a recycled holder may still be GONE after an earlier failed load.
        holder.imageView.setVisibility(View.VISIBLE);
        try {
            Picasso.with(context).load(Post.prepareUrl(imageUrl))
                    .into(holder.imageView);
        } catch (Exception e) {
            holder.imageView.setVisibility(View.GONE);
        }
        holder.titleView.setText(posts.get(position).getTitle());


        // A positive count shows the comments string, a colon, a space and the number, e.g. 4
        // gives the label followed by ": 4"; zero or less shows noCommentCount.
        if (posts.get(position).getCommentCount() > 0)
            holder.commentView.setText(context.getResources().getString(R.string.comments) + ": " + posts.get(position).getCommentCount());
        else
            holder.commentView.setText(R.string.noCommentCount);
        // This runs last in bindPost, so the setting fixes the comment view's final visibility.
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

    /**
     * Header, footer and body each take their own background color from settings, giving three
     * bands per row; styling is done once per holder.
     */
    public static class PostOneHolder  extends RecyclerView.ViewHolder {
        TextView  titleView,contentView;
        TextView dateView;
        TextView commentView;
        ImageView imageView;
        LinearLayout backgroundView,headerView,footerView;
        PostOneHolder(View itemView) {
            super(itemView);
            //get element
            headerView = (LinearLayout) itemView.findViewById(R.id.list_post_one_header);
            dateView = (TextView) itemView.findViewById(R.id.list_post_one_date);
            titleView = (TextView) itemView.findViewById(R.id.list_post_one_title);
            footerView = (LinearLayout) itemView.findViewById(R.id.list_post_one_footer);
            commentView = (TextView) itemView.findViewById(R.id.list_post_one_comment);
            imageView = (ImageView) itemView.findViewById(R.id.list_post_one_img);
            backgroundView = (LinearLayout) itemView.findViewById(R.id.background_list_post_one);
            contentView = (TextView) itemView.findViewById(R.id.lst_post_one_txt_content);
            //config
            backgroundView.setBackgroundColor(Color.parseColor(settings.getListSecondBgColor()));
            contentView.setTextColor(Color.parseColor(settings.getListSecondTextColor()));
            headerView.setBackgroundColor(Color.parseColor(settings.getListHeaderBgColor()));
            titleView.setTextColor(Color.parseColor(settings.getListHeaderTextColor()));
            footerView.setBackgroundColor(Color.parseColor(settings.getListFirstBgColor()));
            commentView.setTextColor(Color.parseColor(settings.getListFirstTextColor()));
            dateView.setTextColor(Color.parseColor(settings.getListFirstTextColor()));
            // INVISIBLE keeps the date's space in the footer, so rows keep their shape when dates
            // are off.
            if (settings.isPostDate()) {
                dateView.setVisibility(View.VISIBLE);
            } else {
                dateView.setVisibility(View.INVISIBLE);
            }
            titleView.setTypeface(textFont);
            dateView.setTypeface(textFont);
            commentView.setTypeface(textFont);
            contentView.setTypeface(textFont);
        }
    }
}
