/*
 * Binds a listener to the Banner2 section it belongs to in one OnClickListener, so several section
 * views can share a handler that learns which section was clicked. The context argument is not
 * kept, and a null listener makes clicks do nothing.
 */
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
    private final Banner2 section;

    public interface OnSectionClickListener {
        void onSectionClick(View view, Banner2 section);
    }

    public SectionClickListener(Context context, OnSectionClickListener listener, Banner2 section) {
        this.listener = listener;
        this.section = section;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onSectionClick(view, section);
        }
    }
}
