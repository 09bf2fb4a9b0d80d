/*
 * Draws one faint circle per pager page plus a solid white circle whose position follows the
 * pager. setViewPager registers this view as the pager's page-change listener and resets the
 * position; onPageScrolled and onPageSelected then update currentPage and pageOffset and redraw.
 * The circle count is read from the pager's adapter at measure and draw time, so it is 0 until a
 * pager with an adapter is set.
 */
package com.mivanix.wp.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles under a ViewPager, one per page. The filled circle follows the current page
 * and slides between two circles while the pager is dragged.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp in pixels, so 6 px at density 2.
        radius = 3 * getResources().getDisplayMetrics().density;
        // Half-transparent white for the page circles, under the opaque fill.
        pagePaint.setColor(0x88FFFFFF);
        fillPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // The old pager stops moving the circle once another is set.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        pageOffset = 0;
        invalidate();
    }

    private int pageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Each circle is 2 radii wide with a one-radius gap between, plus one pixel: 3 pages at
        // radius 6 need 3*12 + 2*6 + 1 = 49 px before padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        // Circles are 3 radii apart and the row is centred in the view.
        float step = 3 * radius;
        float startX = (getWidth() - (count - 1) * step) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, y, radius, pagePaint);
        }
        // pageOffset between 0 and 1 slides the filled circle toward the next page; at position 1
        // and offset 0.5 it sits halfway between circles 1 and 2.
        canvas.drawCircle(startX + (currentPage + pageOffset) * step, y, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Clearing the offset snaps the filled circle onto the selected page.
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
