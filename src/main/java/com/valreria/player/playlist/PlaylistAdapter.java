/*
 * Shows a list of DownloadItem rows in a RecyclerView, each row inflated from the layout id given
 * to the constructor and labelled "namePost : label". The constructor loads the fonts into static
 * fields, so every PlaylistViewHolder built afterwards reads them. The RecyclerView overrides just
 * forward to createHolder and bindHolder.
 */
package com.valreria.player.playlist;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.valreria.download.db.DownloadItem;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter {
    /**
     * Static, so each new adapter replaces the fonts for all holders; the holder constructor reads
     * textFont, which is why it must be set before any row is created.
     */
    static Typeface textFont, iconFont;
    private List<DownloadItem> items;

    Context context;
    int layoutId;
    AppSettings settings;


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public PlaylistAdapter(Context context, int layoutId, List<DownloadItem> items) {
        this.items = items;
        this.context = context;
        this.settings = new AppSettings(context);
        textFont = settings.getTypeface();
        iconFont = Typeface.createFromAsset(context.getAssets(), "font/material2.ttf");
        this.layoutId = layoutId;
    }

    public PlaylistAdapter.PlaylistViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(layoutId, parent, false);
        return new PlaylistViewHolder(itemView);
    }

    public void bindHolder(PlaylistViewHolder holder, int position) {
        // Example: namePost "Song" and label "HD" show as "Song : HD". The list is read live by
        // position, so changes to it must be followed by an adapter notification.
        holder.title.setText(String.format("%s : %s", items.get(position).namePost, items.get(position).label));

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds only because onCreateViewHolder always returns a PlaylistViewHolder.
        bindHolder((PlaylistViewHolder) holder, position);
    }


    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.cell_adp_lstply_txt);
            title.setTypeface(textFont);

        }
    }


}
