package com.seltavik.cg.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that starts fitted to the view and can be zoomed by pinching (1x to 4x) or by a double
 * tap (which also zooms back out), and panned by dragging while zoomed in. While zoomed in it turns
 * off swiping in the full-screen image pager (the static viewPager), so a drag moves the image
 * rather than the page.
 */
public class TouchImageView extends AppCompatImageView {

    /** The pager of the full-screen images; FullscreenImageAdapter sets it for every page. */
    public static CustomViewPager viewPager;

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /** Zoom relative to the fitted image: 1 is fitted. */
    private float zoom = 1f;
    private float lastX, lastY;
    private boolean dragging;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect with ScaleType.MATRIX.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so zoomBy multiplies it into
                // the current zoom.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap zooms out when the image is zoomed in, and zooms in otherwise.
                if (zoom > MIN_ZOOM) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new image is refitted, which also resets the zoom to 1.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize refits the image, so the zoom is lost when the view's size changes.
        fitImage();
    }

    /** Scales the image to fit inside the view, centred, and resets the zoom. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        zoom = 1f;
        imageMatrix.reset();
        // With no drawable, an unlaid view or an image without size, the matrix stays identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER keeps the aspect ratio. A 2000x1000 image in a 1000x1000 view is scaled 0.5
            // to 1000x500 and moved down 250.
            imageMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(imageMatrix);
        updatePaging();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The zoom is clamped first, then the applied factor is recomputed so the matrix agrees
        // with zoom. At zoom 3, a pinch of 2 gives zoom 4 and a factor of 4/3.
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        imageMatrix.postScale(factor, factor, focusX, focusY);
        // This runs after every scale, so zooming out near an edge does not leave a gap.
        keepImageInView();
        setImageMatrix(imageMatrix);
        updatePaging();
    }

    /** Pulls the image back so no gap opens at an edge, and centres it along a side that fits. */
    private void keepImageInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(bounds);
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float dx = 0;
        float dy = 0;
        if (bounds.width() <= viewWidth) {
            // Centring: an image 600 wide at left 100 in a 1000-wide view gets dx = 200 - 100 =
            // 100.
            dx = (viewWidth - bounds.width()) / 2 - bounds.left;
        } else if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < viewWidth) {
            dx = viewWidth - bounds.right;
        }
        if (bounds.height() <= viewHeight) {
            dy = (viewHeight - bounds.height()) / 2 - bounds.top;
        } else if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < viewHeight) {
            dy = viewHeight - bounds.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
    }

    /** The pager may turn pages only while the image is not zoomed in. */
    private void updatePaging() {
        if (viewPager != null) {
            // zoom never drops below MIN_ZOOM, so paging is enabled exactly when zoom is 1.
            viewPager.setPagingEnabled(zoom <= MIN_ZOOM);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, including the ones handled below.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch; the drag resumes from the next single-finger move.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only one-finger moves outside a pinch pan the image.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    if (dragging && zoom > MIN_ZOOM) {
                        imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        keepImageInView();
                        setImageMatrix(imageMatrix);
                    }
                    // The first move after a pinch only records the position, so the image does
                    // not jump.
                    dragging = true;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // While zoomed in, every parent is asked not to intercept, not just the pager.
        if (zoom > MIN_ZOOM && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Every event is consumed. Without ACTION_DOWN the view would receive none of the later
        // events of the gesture.
        return true;
    }
}
