/*
 * A dialog fragment that lists items with check boxes and returns every item the user ticks. The
 * caller passes labels, the items, a SelectionListener and the current selection as one
 * comma-joined string. onCreateView parses that string into selectedItems, which also serves as
 * the DropdownAdapter's selected list. Row taps therefore toggle entries in that one list, and
 * Select passes the same list to onConfirm. Both buttons cancel the dialog before calling the
 * listener.
 */
package com.valreria.register;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.RecyclerTapListener;
import com.valreria.register.adapter.DropdownAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MultiSelectDialog extends DialogFragment {

    /**
     * After onCreateView, adapter.selected is the same list object as selectedItems, so changes
     * made through either one are seen by both.
     */
    public DropdownAdapter adapter;

    List<String> items = new ArrayList<>();
    List<String> selectedItems = new ArrayList<>();
    Typeface textTypeface;
    Typeface iconTypeface;
    AppSettings settings;

    Context context;
    RecyclerView recyclerView;
    TextView titleView, selectView, cancelView;
    String title, selectLabel, cancelLabel;
    public SelectionListener listener;
    /**
     * A comma-joined string of selected items, or a fixed placeholder label meaning nothing is
     * selected yet.
     */
    String initialSelection;

    public MultiSelectDialog(Context context, String title, String select, String cancel,
                              List<String> items, SelectionListener listener, String selected) {
        this.context = context;
        this.title = title;
        this.selectLabel = select;
        this.cancelLabel = cancel;
        this.listener = listener;
        this.items = items;
        this.initialSelection=selected;
    }

    /** Android makes a shown dialog again with this when it remakes the screen; it then closes (onCreateView). */
    public MultiSelectDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (listener == null) { setShowsDialog(false); dismiss(); return null; } // remade by Android: its items and listener are gone
        View view = inflater.inflate(R.layout.frg_dropdown, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        settings = new AppSettings(context);
        // Unless the trimmed string equals the placeholder label, it is split on commas and only
        // pieces found in items are kept, in string order. For example, "a,b,x" with items [a,b,c]
        // gives [a,b]. Pieces are not trimmed, so "a, b" keeps only "a", because " b" does not
        // match any item.
        if(!initialSelection.trim().equals("انتخاب")) {
            selectedItems = new ArrayList<>();
            String[] initialItems = initialSelection.split(",");
            for (int y = 0; y < initialItems.length; y++)
                if (items.contains(initialItems[y])) selectedItems.add(initialItems[y]);
        }
        textTypeface = settings.getTypeface();
        iconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "font/fontawesome-webfont.ttf");


        recyclerView = (RecyclerView) view.findViewById(R.id.frg_dropdown_recy);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


        // "chack_box" is passed to DropdownAdapter exactly as written, as the cell mode for this
        // multi-select list.
        adapter = new DropdownAdapter(context, R.layout.cell_dropdown, items, "chack_box");
        adapter.selected = selectedItems;
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTapListener(context,
                new RecyclerTapListener.OnItemTapListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Tapping a row toggles it: an item already selected is removed, otherwise
                        // it is appended. The list therefore keeps items in the order they were
                        // ticked, not the order of items.
                        if (adapter.isSelected(items.get(position)))
                            adapter.selected.remove(items.get(position));
                        else
                            adapter.selected.add(items.get(position));
                        // Rebinds every row so each check box reflects the current list.
                        adapter.notifyDataSetChanged();

                    }
                }));


        titleView = (TextView) view.findViewById(R.id.frg_dropdown_title);
        titleView.setTypeface(textTypeface);
        titleView.setText(title);

        selectView = (TextView) view.findViewById(R.id.frg_dropdown_txt_select);
        selectView.setTypeface(textTypeface);
        selectView.setText(selectLabel);

        cancelView = (TextView) view.findViewById(R.id.frg_dropdown_txt_cancle);
        cancelView.setTypeface(textTypeface);
        cancelView.setText(cancelLabel);

        //set Listener
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getDialog().cancel();
                listener.onCancel();

            }
        });
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getDialog().cancel();
                // Passes the adapter's own list rather than a copy, so the listener receives the
                // same object the adapter holds.
                listener.onConfirm(adapter.selected);

            }
        });


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, as after
        // setShowsDialog(false). Otherwise the window is sized to full width and to the content's
        // height.
        if (getDialog() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    public interface SelectionListener {
        void onConfirm(List<String> items);

        void onCancel();
    }


}
