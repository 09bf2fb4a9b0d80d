/*
 * Lists articles with a title and an icon, reusing rows through a holder kept in the view's tag.
 * One of two row layouts is chosen for the whole adapter by the viewType given at construction.
 * The icon is loaded by Picasso from the article's normalized image URL.
 */
package com.mivanix.wp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.data.Article;
import com.mivanix.wp.data.Post;

import java.util.List;

public class PostAdapter extends ArrayAdapter<Article> {
    Context context;
    List<Article> posts;
    /**
     * Fixed for the adapter's lifetime, so every recycled row already has the layout chosen by
     * this value.
     */
    int viewType;
    LayoutInflater inflater;

    Typeface typeface;

    /**
     * Holder for the row being bound, overwritten on each getView call.
     */
    PostViewHolder holder;
    AppSettings settings;

    static class PostViewHolder {
        TextView title;
        ImageView icon;
    }


    public PostAdapter(Context context, int resource, List<Article> objects, int viewType) {
        super(context, resource, objects);
        this.context = context;
        this.posts = objects;
        this.viewType = viewType;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        settings = new AppSettings(context);
        typeface = settings.getTypeface();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only new rows are inflated. Each holder stores the views of its own layout, so later
        // binds do not need to know which layout was used.
        if (convertView == null) {
            // view type 1 uses the right-aligned layout, any other value the left-aligned one
            if (viewType == 1) {
                convertView = inflater.inflate(R.layout.list_appost_right, null);

                holder = new PostViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.textView_title_appost_right);
                holder.icon = (ImageView) convertView.findViewById(R.id.imageView_icon_appost_right);

            } else {

                convertView = inflater.inflate(R.layout.list_appost_left, null);

                holder = new PostViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.textView_title_appost_left);
                holder.icon = (ImageView) convertView.findViewById(R.id.imageView_icon_appost_left);
            }

            // The font is set once per inflated row; recycled rows keep it.
            holder.title.setTypeface(typeface);
            convertView.setTag(holder);
        } else holder = (PostViewHolder) convertView.getTag();

        // The title is set before the image load, so it still appears if the load throws.
        holder.title.setText(posts.get(position).getTitle());

        // An empty URL loads nothing and clears the icon a recycled row may still show. Any
        // exception, including one from a null URL, clears it too, and the title still shows.
        String imgUrl = posts.get(position).getImageUrl();
        try {
            if (!imgUrl.equals("")) {
                imgUrl = Post.normalizeUrl(imgUrl);
                Picasso.with(context).load(imgUrl).into(holder.icon);
            } else Picasso.with(context).load((String) null).into(holder.icon);
        } catch (Exception e) {
            holder.icon.setImageDrawable(null);
        }

        return convertView;
    }

}
