/*
 * Lists payment plans as single-choice rows, each a radio button with the plan's title and a logo
 * that Picasso loads from the plan's image. The checked row is chosen by the public
 * selectedPosition, which binding only reads. A caller sets it and rebinds, so at most one row
 * shows as checked.
 */
package com.valreria.register.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.squareup.picasso.Picasso;
import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.data.Post;
import com.valreria.register.model.SinglePlan;

import java.util.List;

public class PayAdapter extends android.support.v7.widget.RecyclerView.Adapter<PayAdapter.PayHolder> {
    private List<SinglePlan> items;
    static Typeface font;


    AppSettings appSettings;
    Context context;
    int layoutId;
    /**
     * -1 means nothing is chosen, since no row has that position.
     */
    public int selectedPosition=-1;

    public PayAdapter(Context context, int layoutId, List<SinglePlan> items) {
        this.items = items;
        this.context = context;
        appSettings = new AppSettings(context);
        this.font = appSettings.getTypeface();
        this.layoutId = layoutId;

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public PayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).
                inflate(layoutId, parent, false);
        return new PayHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final PayHolder holder, final int position) {

        holder.radioButton.setText(items.get(position).getTitle());
        // Every bind sets the checked state explicitly, so a recycled row never keeps the check of
        // the row it showed before.
        if(position==selectedPosition)
            holder.radioButton.setChecked(true);
        else
            holder.radioButton.setChecked(false);
        // A recycled holder may have been hidden by an earlier failed bind, so the logo is made
        // visible again before each load.
        holder.logo.setVisibility(View.VISIBLE);
        try{

            // Picasso loads the image asynchronously. The catch covers only exceptions thrown
            // while building the URL or starting the request, not a download that fails later.
            Picasso.with(context).load(Post.toImageUrl(items.get(position).getImage())).into(holder.logo);
        }catch (Exception ex){
            holder.logo.setVisibility(View.GONE);
        }


    }


    /**
     * Holds the logo and radio button of a plan row. Only the radio button gets the static font.
     */
    public static class PayHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        RadioButton radioButton;
        ImageView logo;

        PayHolder(View v) {
            super(v);
            logo = (ImageView) v.findViewById(R.id.cell_adp_pay_img);
            radioButton = (RadioButton) v.findViewById(R.id.cell_adp_pay_ch);
            radioButton.setTypeface(PayAdapter.font);
        }
    }

}
