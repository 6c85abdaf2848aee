// Stand-in for PhotoView 1.x (uk.co.senab.photoview; not served by any registry): only the members this app calls.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView that fits its image into the view (centred, whole image visible) and lets the user
 * zoom it: pinch to zoom between 1x and 3x, double tap to step 1x -> 2x -> 3x -> 1x around the
 * tapped point, drag to pan a zoomed image (it cannot be dragged past its edges). While zoomed,
 * the view keeps horizontal drags from its parent (e.g. a ViewPager) until the image reaches an
 * edge. A single tap performs a click. A new image starts unzoomed.
 */
public class PhotoView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    /** Fits the drawable into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan, applied after baseMatrix. */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final RectF rect = new RectF();

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                zoomMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                float movedX = panBy(-distanceX, -distanceY);
                // At an edge (or unzoomed) a mainly horizontal drag goes back to the parent.
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(movedX) < Math.abs(distanceX) - 0.5f) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target = scale < MID_SCALE - 0.01f ? MID_SCALE : scale < MAX_SCALE - 0.01f ? MAX_SCALE : MIN_SCALE;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /** The current zoom factor: 1 for the fitted image. */
    public float getScale() {
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Zooms to scale (clamped to 1..3) around the view point (focusX, focusY). */
    private void zoomTo(float scale, float focusX, float focusY) {
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        float factor = target / getScale();
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    // ---- image changes reset the zoom ----

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetZoom();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            updateBaseMatrix();
        }
        return changed;
    }

    private void resetZoom() {
        if (zoomMatrix == null) {
            return; // called from the ImageView constructor (android:src)
        }
        zoomMatrix.reset();
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        if (baseMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight),
                    Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    // ---- matrix ----

    /** Moves the zoomed image by (dx, dy) within its bounds; returns the horizontal distance actually moved. */
    private float panBy(float dx, float dy) {
        zoomMatrix.getValues(values);
        float before = values[Matrix.MTRANS_X];
        zoomMatrix.postTranslate(dx, dy);
        applyMatrix();
        zoomMatrix.getValues(values);
        return values[Matrix.MTRANS_X] - before;
    }

    /** Keeps the image inside the view (centred where smaller), then shows base x zoom. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            zoomMatrix.postTranslate(correction(rect.left, rect.right, viewWidth),
                    correction(rect.top, rect.bottom, viewHeight));
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    private static float correction(float start, float end, float size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        int action = event.getActionMasked();
        if (parent != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE + 0.01f);
            } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
