/*
 * Binds a list of strings to rows that each carry a check box and a radio button, and shows the
 * control that matches choiceMode. A row is checked when its text is in the public selected list.
 * Binding only reads selected and nothing here writes it, so callers change the list and then
 * rebind for the checks to follow. The constructor stores typefaces in static fields that the
 * holder reads when it is built, so every holder uses the typeface of the most recently built
 * adapter.
 */
package com.valreria.register.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class DropdownAdapter extends android.support.v7.widget.RecyclerView.Adapter<DropdownAdapter.DropdownHolder> {
    private List<String> items;
    static Typeface font;
    static Typeface iconFont;
    static AppSettings appSettings;
    /**
     * Static and cast from the constructor's context, so the constructor throws ClassCastException
     * unless it gets a FragmentActivity, and all instances share the last one given.
     */
    static FragmentActivity activity;
    public String choiceMode;

    int layoutId;
    /**
     * Entries are matched to rows by String.equals on the item text, so duplicate item strings
     * always share one checked state.
     */
    public List<String> selected = new ArrayList<>();

    public DropdownAdapter(Context context, int layoutId, List<String> items, String choiceMode) {
        this.items = items;
        this.activity = (FragmentActivity) context;
        appSettings = new AppSettings(context);
        this.font = appSettings.getTypeface();
        this.iconFont = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
        this.layoutId = layoutId;
        this.choiceMode=choiceMode;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public DropdownHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).
                inflate(layoutId, parent, false);
        return new DropdownHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(DropdownHolder holder, final int position) {
        // The tag carries the item text, so code that handles a click on the row can read which
        // value it stands for.
        holder.container.setTag(items.get(position));
        holder.checkBox.setText(items.get(position));
        holder.radioButton.setText(items.get(position));

        // Recognised values are "chack_box" and "radio_button", spelled as they stand. Any other
        // value makes neither control visible here, and a null choiceMode throws
        // NullPointerException, as a switch on a null String does.
        switch (choiceMode) {
            case "chack_box":
                holder.checkBox.setVisibility(View.VISIBLE);
                // Check boxes allow many choices: each row is checked independently via
                // isSelected.
                if (isSelected(items.get(position)) == true)
                    holder.checkBox.setChecked(true);
                else
                    holder.checkBox.setChecked(false);
                break;
            case "radio_button":
                holder.radioButton.setVisibility(View.VISIBLE);
                // Each entry in selected is compared with this row's text, and the checked state
                // is set once per entry.
                for (int i=0;i<selected.size();i++) {
                    if (selected.get(i).equals(items.get(position)))
                        holder.radioButton.setChecked(true);
                else
                holder.radioButton.setChecked(false);
                }
                break;


        }
    }

    /**
     * A linear scan over selected using equals. It returns false for an empty list or a null item.
     */
    public Boolean isSelected(String item) {
        for (String s : selected) {
            if (s.equals(item))
                return true;
        }
        return false;
    }



    /**
     * Looks up the row's three views by id once per created row, and applies the static font to
     * both controls.
     */
    public static class DropdownHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        RelativeLayout container;
        CheckBox checkBox;
        RadioButton radioButton;

        DropdownHolder(View v) {
            super(v);

            checkBox = (CheckBox) v.findViewById(R.id.cell_dropdown_ch);
            checkBox.setTypeface(DropdownAdapter.font);
            radioButton = (RadioButton) v.findViewById(R.id.cell_dropdown_rd);
            radioButton.setTypeface(DropdownAdapter.font);
            container = (RelativeLayout) v.findViewById(R.id.cell_dropdown_rl);
        }

    }
}
