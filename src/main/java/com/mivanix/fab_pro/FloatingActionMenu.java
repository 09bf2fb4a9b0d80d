/*
 * Extends the Clans menu with runtime setters for the label side, the opening direction and the
 * button spacing. Each setter funnels into setMenuField, which writes one private int of the
 * library class by reflection and requests a new layout so the next measure and layout pass reads
 * the new value. The field is looked up again on every call and nothing is cached.
 */
package com.mivanix.fab_pro;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * The app's floating action menu: the Clans floating action menu (com.github.clans:fab) plus
 * setters for three settings that library reads only from layout attributes: the side the labels
 * are on, the direction the menu opens and the spacing between buttons. The setters write the
 * library's own fields (Clans 1.6.4 names) and lay the menu out again; labels of buttons added
 * afterwards slide in from the matching side.
 */
public class FloatingActionMenu extends com.github.clans.fab.FloatingActionMenu {

    // The library's menu_labels_position value for labels on the left.
    private static final int LABELS_POSITION_LEFT = 0;

    public FloatingActionMenu(Context context) {
        super(context);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 0 puts the labels left of the buttons (menu on the right), 1 right of them. */
    public void setLabelPosition(int position) {
        // Any position other than 0 counts as right and gets the from-left animations; for
        // example, 1 makes labels slide in from the left and out to the left.
        setMenuField("mLabelsPosition", position);
        boolean left = position == LABELS_POSITION_LEFT;
        setMenuField("mLabelsShowAnimation", left ? com.github.clans.fab.R.anim.fab_slide_in_from_right
                : com.github.clans.fab.R.anim.fab_slide_in_from_left);
        setMenuField("mLabelsHideAnimation", left ? com.github.clans.fab.R.anim.fab_slide_out_to_right
                : com.github.clans.fab.R.anim.fab_slide_out_to_left);
    }

    /** 0 opens the menu upwards, 1 downwards. */
    public void setOpenDirection(int direction) {
        setMenuField("mOpenDirection", direction);
    }

    /** Gap between two buttons of the open menu, in pixels. */
    public void setButtonSpacing(int spacing) {
        setMenuField("mButtonSpacing", spacing);
    }

    private void setMenuField(String name, int value) {
        try {
            // getDeclaredField only finds fields declared on the exact class it is asked about, so
            // the lookup names the library class; this subclass declares none of these fields.
            Field field = com.github.clans.fab.FloatingActionMenu.class.getDeclaredField(name);
            // The fields are private to the library class, and without setAccessible the setInt
            // call would throw IllegalAccessException.
            field.setAccessible(true);
            field.setInt(this, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A missing field becomes an unchecked IllegalStateException naming it, so a library
            // without these names fails on the first setter call instead of being ignored.
            throw new IllegalStateException("FloatingActionMenu field " + name, e);
        }
        requestLayout();
    }
}
