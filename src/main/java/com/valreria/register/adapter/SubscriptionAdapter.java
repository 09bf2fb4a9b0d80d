/*
 * Lists subscription plans as single-choice radio-button rows whose text is built from the plan's
 * days and price. The public selectedPosition picks the checked row on each bind, so a caller sets
 * it and rebinds. Rows reuse the payment row's view ids, and the logo is hidden once when each
 * holder is created.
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

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.valreria.register.model.VipPlan;

import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionHolder> {
    private List<VipPlan> items;
    static Typeface font;

    AppSettings appSettings;
    Context context;
    int layoutId;
    /**
     * -1 means nothing is chosen, since no row has that position.
     */
    public int selectedPosition=-1;

    public SubscriptionAdapter(Context context, int layoutId, List<VipPlan> items) {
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
    public SubscriptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).
                inflate(layoutId, parent, false);
        return new SubscriptionHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final SubscriptionHolder holder, final int position) {

        // Four fixed labels wrap days and price, e.g. days 30 and price 5000 give "<label> 30
        // <label> (5000<label>)". No space is placed between the price and the last label.
        holder.radioButton.setText(String.format("%s %s %s (%s%s)","اشتراک",items.get(position).getDays(),"روزه", items.get(position).getPrice(),"تومان"));

        // Set on every bind so recycled rows drop a check left from their previous position.
        if(position==selectedPosition)
            holder.radioButton.setChecked(true);
        else
            holder.radioButton.setChecked(false);

    }


    public static class SubscriptionHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        RadioButton radioButton;
        /**
         * Found under the payment logo id and hidden in the constructor, because subscription rows
         * show no image.
         */
        ImageView logo;

        SubscriptionHolder(View v) {
            super(v);
            logo = (ImageView) v.findViewById(R.id.cell_adp_pay_img);
            logo.setVisibility(View.GONE);
            radioButton = (RadioButton) v.findViewById(R.id.cell_adp_pay_ch);
            radioButton.setTypeface(SubscriptionAdapter.font);
        }
    }

}
