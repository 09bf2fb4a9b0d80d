/*
 * Passes each of its three constructors straight to the matching Clans constructor and adds
 * nothing else, so it behaves exactly like the library button and can be declared in layouts under
 * this package.
 */
package com.mivanix.fab_pro;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's floating action button: the Clans floating action button (com.github.clans:fab),
 * whose API (show/hide, colours, size, label, shadow) the screens call.
 */
public class FloatingActionButton extends com.github.clans.fab.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
