/*
 * Combines two ShapeFactory rectangles into a StateListDrawable, with fill and outline colours
 * swapped between the pressed and normal states.
 */
package com.mivanix.wp.custome;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds a button background from two rounded shapes: the pressed colour fills the button while it
 * is pressed, the normal colour otherwise. Each state is outlined in the other state's colour.
 * Corner radius and stroke width are in pixels.
 */
public class DrawableFactory {

    public static Drawable create(int cornerRadius, int strokeWidth, int pressedColor, int normalColor) {
        StateListDrawable states = new StateListDrawable();
        // For example, pressed red and normal white give red fill with a white outline while
        // pressed, and white fill with a red outline otherwise.
        states.addState(new int[]{android.R.attr.state_pressed},
                ShapeFactory.createShape(cornerRadius, strokeWidth, normalColor, pressedColor));
        // The empty state set matches every state, so it must come after the pressed entry.
        // StateListDrawable uses the first match, so in the other order the pressed shape would
        // never show.
        states.addState(new int[]{},
                ShapeFactory.createShape(cornerRadius, strokeWidth, pressedColor, normalColor));
        return states;
    }
}
