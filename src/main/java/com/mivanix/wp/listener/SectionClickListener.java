package com.mivanix.wp.listener;

import android.content.Context;
import android.view.View;

import com.mivanix.wp.model.Banner2;

/**
 * A click listener for a view of a home-page section: a click is passed on with the clicked view
 * and the section (Banner2) the view shows.
 */
public class SectionClickListener implements View.OnClickListener {

    private final OnSectionClickListener listener;
    private final Banner2 banner2;

    public interface OnSectionClickListener {
        void onSectionClick(View view, Banner2 banner2);
    }

    public SectionClickListener(Context context, OnSectionClickListener listener, Banner2 banner2) {
        this.listener = listener;
        this.banner2 = banner2;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onSectionClick(view, banner2);
        }
    }
}
