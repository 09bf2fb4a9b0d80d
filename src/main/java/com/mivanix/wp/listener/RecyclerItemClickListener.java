/*
 * Turns taps on a RecyclerView's rows into callbacks. The GestureDetector recognises a single tap,
 * onInterceptTouchEvent finds the row under the touch and its adapter position, and both listener
 * methods are then called, onItemClick first. items is the list given at construction and is
 * passed to onPostClick as is.
 */
package com.mivanix.wp.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mivanix.wp.data.Post;

import java.util.List;

/**
 * Reports a completed single tap on a post row of a RecyclerView: onItemClick gets the row and
 * its position, onPostClick also the list of posts the rows show. Scrolls, flings and long
 * presses pass through to the rows.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final OnItemClickListener listener;
    private final List<Post> items;
    private final GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onPostClick(View view, int position, List<Post> items);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener, List<Post> items) {
        this.listener = listener;
        this.items = items;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes onTouchEvent report true only on the finger-up of a single
                // tap, so scrolls, flings and long presses are not intercepted.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(child);
            // A row being removed or not yet bound has NO_POSITION; the tap is still consumed but
            // no callback runs.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
                listener.onPostClick(child, position, items);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
