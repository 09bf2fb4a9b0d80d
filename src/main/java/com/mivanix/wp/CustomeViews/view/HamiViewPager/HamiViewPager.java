/*
 * Wraps every ordinary page the adapter adds in a PageContainer, so the pager measures, scrolls
 * and transforms containers rather than the page views. Decor views and ready-made containers pass
 * through unwrapped. A position-keyed registry filled through setPageView lets getPageView return
 * the container that actually sits in the pager. The Tablet effect installs a transformer that
 * turns each container about its vertical axis.
 */
package com.mivanix.wp.CustomeViews.view.HamiViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager that animates page changes with a transition effect. Each page the adapter adds is
 * wrapped in a PageContainer, so an adapter's isViewFromObject sees the container and compares
 * its first child. Adapters register the view they add under its position with setPageView;
 * getPageView gives back the view that is in the pager for that position (the container).
 */
public class HamiViewPager extends ViewPager {

    public enum TransitionEffect {
        Tablet
    }

    // Largest turn of a page, in degrees, when it is half way out of the pager.
    private static final float TABLET_ROTATION = 30f;

    /**
     * Entries are keyed by adapter position, and registering a view for a position replaces the
     * earlier one.
     */
    private final SparseArray<View> pageViews = new SparseArray<>();

    public HamiViewPager(Context context) {
        super(context);
    }

    public HamiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        switch (effect) {
            case Tablet:
                setPageTransformer(false, new TabletTransformer());
                break;
        }
    }

    public void setPageView(View view, int position) {
        pageViews.put(position, view);
    }

    public View getPageView(int position) {
        View view = pageViews.get(position);
        // After addView has wrapped the page, the container is the view the pager holds and
        // transforms; before that, the registered view itself is returned.
        if (view != null && view.getParent() instanceof PageContainer) {
            return (View) view.getParent();
        }
        return view;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Decor views must stay direct children flagged as decor for the pager to lay them out as
        // decor, and a container is never wrapped twice.
        if (child instanceof PageContainer || isDecor(child, params)) {
            super.addView(child, index, params);
            return;
        }
        PageContainer container = new PageContainer(getContext());
        // The page fills its container, and the container takes the params the pager passed in.
        container.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        super.addView(container, index, params);
    }

    private static boolean isDecor(View child, ViewGroup.LayoutParams params) {
        return (params instanceof LayoutParams && ((LayoutParams) params).isDecor)
                || child.getClass().getAnnotation(DecorView.class) != null;
    }

    /**
     * Turns each page about its vertical axis like a tablet seen from the side: the page on the
     * left turns away to the left, the one on the right comes in turned from the right.
     */
    private static class TabletTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Pages more than one page width away get their rotation reset, so a reused page does
            // not keep a stale turn.
            if (position < -1 || position > 1) {
                page.setRotationY(0);
                return;
            }
            // A camera distance of 20 widths flattens the perspective, so a turned edge is not
            // stretched much.
            page.setCameraDistance(page.getWidth() * 20f);
            page.setPivotX(page.getWidth() / 2f);
            page.setPivotY(page.getHeight() / 2f);
            // For example, position −1 turns the page by +30°, position 0.5 by −15°, and the
            // centred page at 0 is not turned at all.
            page.setRotationY(-TABLET_ROTATION * position);
        }
    }
}
