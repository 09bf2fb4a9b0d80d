/*
 * Turns single taps on RecyclerView rows into item-click callbacks. The gesture detector reports
 * true only on a single tap-up, so onInterceptTouchEvent then passes the row under the touch and
 * its adapter position to the listener and consumes the event. Scrolls and other touches pass
 * through untouched.
 */
package com.mivanix.wp.api;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTapListener implements RecyclerView.OnItemTouchListener {

    private OnItemTapListener listener;

    public interface OnItemTapListener{
        void onItemClick(View v, int position);
    }

    GestureDetector gestureDetector;

    public RecyclerTapListener(Context context, final OnItemTapListener listener){
        this.listener = listener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        // A touch outside every row finds no child and is left to the RecyclerView.
        View childview = rv.findChildViewUnder(e.getX(), e.getY());
        if(childview != null && listener != null && gestureDetector.onTouchEvent(e)){
            listener.onItemClick(childview, rv.getChildAdapterPosition(childview));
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
