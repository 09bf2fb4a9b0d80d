/*
 * A WebView subclass that adds no behaviour of its own: each of the three constructors passes its
 * arguments straight to the matching WebView constructor, so a layout can inflate the view under
 * this class name.
 */
package com.mivanix.wp.CustomeViews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the payment gateway screen. All the work is WebView's; the class gives the
 * layout its own name for the view.
 */
public class HamiWebView extends WebView {

    public HamiWebView(Context context) {
        super(context);
    }

    public HamiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HamiWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
