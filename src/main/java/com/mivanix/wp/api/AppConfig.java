/*
 * A thin subclass that adds no state of its own. It returns the action bar background and text
 * colours as the primary colours, and the typeface as the font.
 */
package com.mivanix.wp.api;

import android.content.Context;
import android.graphics.Typeface;

/** The app's theme settings under the names the register screen uses. */
public class AppConfig extends AppSettings {

    public AppConfig(Context context) {
        super(context);
    }

    public String getPrimaryColor() {
        return getActionBgColor();
    }

    public String getPrimaryTextColor() {
        return getActionTextColor();
    }

    public Typeface getFont() {
        return getTypeface();
    }
}
