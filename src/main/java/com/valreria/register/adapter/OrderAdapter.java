/*
 * Shows orders as rows of three text lines: product name, description and payment state, each as a
 * fixed label, " : " and the value. stateText turns the integer state into display text during
 * binding. As in the other adapters, the constructor writes a static typeface that every holder
 * applies when it is created.
 */
package com.valreria.register.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.valreria.register.model.Orders.Order;

import java.util.List;

public class OrderAdapter extends android.support.v7.widget.RecyclerView.Adapter<OrderAdapter.OrderHolder> {
    private List<Order> orders;
    /**
     * Static, so the most recently built OrderAdapter decides the typeface of all order rows
     * created afterwards.
     */
    static Typeface font;


    AppSettings appSettings;
    Context context;
    int layoutId;

    public OrderAdapter(Context context, int layoutId, List<Order> items) {
        this.orders = items;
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
    public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).
                inflate(layoutId, parent, false);
        return new OrderHolder(v);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onBindViewHolder(final OrderHolder holder, final int position) {

        // The format joins label and value, e.g. label L and product "Pen" give "L : Pen". A null
        // product name shows as "null".
        holder.productText.setText(String.format("%s : %s","نام محصول",orders.get(position).getProductName()));
        holder.descriptionText.setText(String.format("%s : %s","توضیحات",orders.get(position).getDescription()));
        // The state goes through stateText first, so only codes 0 and 1 show a value after the
        // label.
        holder.stateLabel.setText(String.format("%s : %s","وضعیت", stateText(orders.get(position).getState())));
    }

    /**
     * Maps code 0 and code 1 to two fixed labels. Any other code leaves res empty, e.g. state 2
     * makes the row show the label followed by " : " and nothing.
     */
    String stateText(int stateCode){
        String res="";
        switch (stateCode){
            case 0:
                res="پرداخت نشده";break;
            case 1:
                res="پرداخت شده";break;
        }
        return res;
    }

    /**
     * Holds the three text views of an order row and applies the shared static font to each when
     * the row is created.
     */
    public static class OrderHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

                TextView productText;
        TextView descriptionText;
        TextView stateLabel;


        OrderHolder(View v) {
            super(v);
            productText = (TextView) v.findViewById(R.id.cell_adp_orders_product);
            productText.setTypeface(OrderAdapter.font);
            descriptionText = (TextView) v.findViewById(R.id.cell_adp_orders_des);
            descriptionText.setTypeface(OrderAdapter.font);
            stateLabel = (TextView) v.findViewById(R.id.cell_adp_orders_state);
            stateLabel.setTypeface(OrderAdapter.font);


        }
    }

}
