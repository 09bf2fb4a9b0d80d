/*
 * Shows a drawable through a Matrix so it can be fitted, zoomed and panned. fitImage resets the
 * matrix to a centred fit whenever the drawable or the view size changes. Pinch and double-tap
 * gestures go through zoomBy, and drags go through the scroll callback; both end in fixEdges,
 * which corrects the translation before the matrix is applied. The zoom field tracks the scale
 * relative to that fit, and it decides both whether dragging is allowed and whether the parent may
 * steal touches.
 */
package com.mivanix.wp.CustomeViews.view.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view and lets the user zoom it: pinch to zoom between 1x
 * and 4x, double tap to switch between 1x and 2.5x, drag to move a zoomed image. The image never
 * leaves a gap at an edge it could cover. While the image is zoomed the view keeps the touches,
 * so a surrounding pager only pages when the image is at 1x.
 */
public class HamiTouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    /**
     * Scale relative to the fitted image, kept within 1..MAX_SCALE by zoomBy. fitImage sets it
     * back to 1 whenever it rebuilds the matrix.
     */
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public HamiTouchImageView(Context context) {
        super(context);
        init(context);
    }

    public HamiTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HamiTouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // MATRIX is the scale type under which ImageView draws with the matrix passed to
        // setImageMatrix. Under any other type the fit and zoom below would have no effect.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above 1x a double tap goes back to 1x, and at 1x it goes to 2.5x. Dividing by
                // the current zoom gives the factor that lands exactly on the target: at zoom 1.6
                // the factor is 1/1.6 = 0.625.
                float target = zoom > 1f ? 1f : DOUBLE_TAP_SCALE;
                zoomBy(target / zoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x, drags are ignored so the fitted image stays centred. The distances are
                // the finger movement since the previous event, so negating them moves the image
                // along with the finger.
                if (zoom > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    fixEdges();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable always starts fitted at 1x and drops any zoom or pan from the previous
        // image.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change, including the first layout, refits the image because the old matrix was
        // computed for other view bounds.
        fitImage();
    }

    /** Scales the image to fit the view and centres it, at zoom 1x. */
    private void fitImage() {
        Drawable d = getDrawable();
        // setImageDrawable can be called from the ImageView constructor before this class's field
        // initialisers have run, so matrix may still be null. A view with no size yet, or a
        // drawable without an intrinsic size, also cannot be fitted; a later size change retries.
        if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // CENTER keeps the aspect ratio and shows the whole image. For example, a 1000x500 image
        // in a 500x500 view is scaled by 0.5 to 500x250 and shifted down 125.
        matrix.setRectToRect(rect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The requested zoom is clamped and the factor is then recomputed from the clamped value.
        // At zoom 3.5 a pinch factor of 1.5 would give 5.25; it is capped at 4, so the factor
        // applied becomes 4/3.5 ≈ 1.14.
        float newZoom = Math.max(1f, Math.min(MAX_SCALE, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        matrix.postScale(factor, factor, focusX, focusY);
        fixEdges();
    }

    /** Centres an image smaller than the view and pulls a larger one back over any gap. */
    private void fixEdges() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable's own bounds through the matrix to get where the image currently sits
        // on screen.
        matrix.mapRect(rect);
        matrix.postTranslate(edgeShift(rect.left, rect.right, getWidth()),
                edgeShift(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    /**
     * Returns the shift along one axis. An image no larger than the view is centred: width 300
     * starting at 50 in a 500 view shifts by (500-300)/2-50 = 50. A larger image is pulled back
     * over a gap: start 20 shifts by -20, and an image spanning -600..400 in a 500 view shifts by
     * 100.
     */
    private static float edgeShift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Stops a parent such as a pager from intercepting the rest of the gesture while zoomed,
        // so drags pan the image instead. At 1x the parent may still take the swipe.
        if (zoom > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always returns true so the detectors keep receiving the whole gesture, including the
        // later events a double tap or drag needs.
        return true;
    }
}
