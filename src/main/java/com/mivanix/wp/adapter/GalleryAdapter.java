/*
 * Shows one image per URL string, reusing rows through a holder in the view's tag. Each image is
 * loaded with Picasso after its URL is normalized by Post.
 */
package com.mivanix.wp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.mivanix.wp.R;
import com.mivanix.wp.data.Post;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    private Context context;
    private List<String> images;
    private LayoutInflater inflater;
    GalleryViewHolder holder;

    public GalleryAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the URL; callers needing the URL must index the list
        // they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_gallery, null);

            holder = new GalleryViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.gallery_img);
            convertView.setTag(holder);
        } else holder = (GalleryViewHolder) convertView.getTag();

        // Reset first because a recycled row may have been hidden by an earlier failed load.
        holder.image.setVisibility(View.VISIBLE);
        try {
            Picasso.with(context).load(Post.normalizeUrl(images.get(position))).into(holder.image);
        } catch (Exception ex) {
            holder.image.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static class GalleryViewHolder {

        ImageView image;
    }
}
