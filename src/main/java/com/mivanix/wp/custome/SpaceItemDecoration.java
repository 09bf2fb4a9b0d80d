/*
 * Gives every child of a RecyclerView the same fixed offsets, whatever its position in the list.
 */
package com.mivanix.wp.custome;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a fixed gap, in pixels, around every item of a RecyclerView: left, right, top and bottom
 * in that order.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    public SpaceItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Rect.set takes left, top, right, bottom, unlike the constructor's left, right, top,
        // bottom order, so the fields are reordered here. Gaps of neighbouring items add up: a
        // bottom of 8 and a top of 8 leave 16 pixels between two rows.
        outRect.set(left, top, right, bottom);
    }
}
