/*
 * Shows the title of each download item as a label in a RecyclerView. The font, text colour and
 * background shape come from the app settings and are applied once, when a row's holder is
 * created; binding only changes the text.
 */
package com.mivanix.wp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.custome.ShapeFactory;
import com.valreria.download.DownloadItem;

import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter {

    Context context;
    List<DownloadItem> items;
    /**
     * Read by the inner holder when it styles each new row.
     */
    AppSettings settings;

    public LabelAdapter(Context context, List<DownloadItem> items) {
        this.context = context;
        this.items = items;
        settings = new AppSettings(context);
    }

    public LabelViewHolder createLabelHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.list_cf, parent, false);

        return new LabelViewHolder(view);
    }

    public void bindLabel(LabelViewHolder holder, int position) {

        holder.label.setText(items.get(position).title);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindLabel((LabelViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLabelHolder(parent, viewType);
    }


    /**
     * Non-static inner class so it can reach the adapter's settings.
     */
    class LabelViewHolder extends RecyclerView.ViewHolder {


        TextView label;
        LinearLayout labelLayout;

        public LabelViewHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.list_cf_txt_label);
            label.setTypeface(settings.getTypeface());
            // The colour strings must be in a form Color.parseColor accepts, such as "#RRGGBB".
            // Otherwise parsing throws and the holder is not created.
            label.setTextColor(Color.parseColor(settings.getActionTextColor()));

            labelLayout = (LinearLayout) itemView.findViewById(R.id.list_cf_ln_lable);

            // The same action background colour is passed for both colour arguments of the shape.
            labelLayout.setBackgroundDrawable(ShapeFactory.createShape(15, 5, Color.parseColor(settings.getActionBgColor()), Color.parseColor(settings.getActionBgColor())));

        }
    }


}
