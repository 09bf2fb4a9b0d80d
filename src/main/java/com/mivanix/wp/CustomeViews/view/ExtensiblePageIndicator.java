/*
 * Draws one inactive dot per adapter page, then one active pill over the current page's dot. It
 * follows the pager through OnPageChangeListener callbacks that store the page and scroll offset
 * and then redraw. Size and spacing all derive from one radius: the dots are 3 radii apart, the
 * pill is 3 radii wide, and the view is measured to fit them. With no pager or adapter there are
 * zero pages and nothing is drawn.
 */
package com.mivanix.wp.CustomeViews.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots for a ViewPager in which the current page's dot is drawn as a wider pill in the
 * active colour. While the pager is dragged the pill stretches from the current dot towards the
 * next one and shrinks back onto it.
 */
public class ExtensiblePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pill = new RectF();
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;

    public ExtensiblePageIndicator(Context context) {
        this(context, null);
    }

    public ExtensiblePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp dot radius; for example, at density 2 the radius is 8 px and the dots are 24 px
        // apart.
        radius = 4 * getResources().getDisplayMetrics().density;
        activePaint.setColor(Color.WHITE);
        inactivePaint.setColor(Color.LTGRAY);
    }

    public void setIndicatorActiveColor(int color) {
        activePaint.setColor(color);
        invalidate();
    }

    public void setIndicatorInactiveColor(int color) {
        inactivePaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Detaches from the previous pager so it stops driving this indicator; the new pager
            // must not be null.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        pageOffset = 0;
        // The width depends on the page count, so the view is measured again.
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Adds one dot spacing beyond the dots as margin, plus 1 px against truncation. For
        // example, radius 8 and 3 pages give a width of 4 × 24 + 1 = 97 and a height of 17, both
        // before padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + (count + 1) * 3 * radius + 1);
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
        float step = 3 * radius;
        // Centres the row of dots; for example, width 97 and 3 pages give a start of (97 − 48) / 2
        // = 24.5, with dots at 24.5, 48.5 and 72.5.
        float startX = (getWidth() - (count - 1) * step) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, y, radius, inactivePaint);
        }
        // The pill is one radius wider than a dot. During a drag its leading edge moves to the next
        // dot in the first half of the offset and its trailing edge catches up in the second half.
        float from = startX + currentPage * step;
        float lead = Math.min(1f, pageOffset * 2f) * step;
        float trail = Math.max(0f, pageOffset * 2f - 1f) * step;
        float extra = radius;
        // With radius 8 and step 24, the pill spans from −12 to +12 around the dot. At offset 0.25
        // the lead is 12, so the right edge reaches +24. At offset 0.75 the lead is 24 and the
        // trail is 12. As the offset nears 1, both reach 24 and the pill sits on the next dot.
        pill.set(from - radius - extra / 2 + trail, y - radius, from + radius + extra / 2 + lead, y + radius);
        canvas.drawRoundRect(pill, radius, radius, activePaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager reports the page on the left of the visible area, so a drag backwards arrives
        // as the previous page with an offset near 1.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // A page chosen without a drag snaps the pill straight onto its dot.
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
