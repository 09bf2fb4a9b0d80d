/*
 * HamiViewPager.addView creates one for each page, holding the page as its only MATCH_PARENT
 * child, and getPageView returns it in the page's place.
 */
package com.mivanix.wp.CustomeViews.view.HamiViewPager;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds one page of a HamiViewPager. The pager turns and moves the container during a page
 * transition, so the page view itself keeps its own position and transforms.
 */
public class PageContainer extends FrameLayout {

    public PageContainer(Context context) {
        super(context);
    }
}
