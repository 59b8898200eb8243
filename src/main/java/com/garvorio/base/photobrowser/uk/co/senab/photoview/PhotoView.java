/*
 * Draws the drawable through drawMatrix, which combines baseMatrix (the fit and centring, rebuilt
 * when the size or drawable changes) with suppMatrix (the user's zoom and pan). Pinch and double
 * tap scale suppMatrix through zoomBy, which keeps the zoom between 1 and MAX_SCALE, and a scroll
 * translates it. Every change ends in applyMatrix, which rebuilds drawMatrix and shifts suppMatrix
 * so the image cannot drift off the view.
 */
package com.garvorio.base.photobrowser.uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable ImageView for the photo viewers: the image is fitted to the view, pinch and double tap
 * zoom it (1x to 3x) through the image matrix, a drag pans a zoomed image, and a single tap is
 * reported to the OnPhotoViewClickListener with the tap's position.
 */
public class PhotoView extends ImageView {

    public interface OnPhotoViewClickListener {
        void onClick(float x, float y);
    }

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * The drawable-to-view fit; only fitImage resets and recomputes it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan on top of the fit; its X scale is what getScale reports.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * The result passed to setImageMatrix, rebuilt from the other two matrices on every apply.
     */
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnPhotoViewClickListener photoViewClickListener;

    public PhotoView(Context context) {
        super(context);
        // With the MATRIX scale type, ImageView draws through setImageMatrix, which everything
        // below relies on.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoViewClickListener != null) {
                    photoViewClickListener.onClick(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles the zoom: below 2x it goes to 2x, at 2x or more it returns to
                // the fitted 1x. For example, at 1.5x the factor is 2/1.5, about 1.33, centred on
                // the tap point.
                float target = getScale() < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // GestureDetector reports scroll distances as previous minus current position, so
                // they are negated to move the image with the finger.
                suppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnPhotoViewClickListener(OnPhotoViewClickListener listener) {
        this.photoViewClickListener = listener;
    }

    /** The zoom over the fitted image (1 when fitted). */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // MSCALE_X is a valid zoom because only uniform scales and translations are applied to
        // suppMatrix, so it equals the Y scale.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // suppMatrix is null only if this runs during the ImageView constructor, before field
        // initializers run; the fit is then made in onSizeChanged.
        if (suppMatrix != null) {
            // A new image starts unzoomed and is fitted again.
            suppMatrix.reset();
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view has size 0 before layout, so the fit is redone once real dimensions arrive.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so a pinch and a scroll can both move suppMatrix during
        // the same gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While the image is zoomed, the parent is asked not to intercept the drag, and the
        // request is lifted on ACTION_UP. At 1x the parent may intercept as usual.
        if (getScale() > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP);
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The resulting zoom is clamped, not the factor. At 2.5x a pinch factor of 1.5 would give
        // 3.75, so the factor becomes 3/2.5 = 1.2 and the zoom lands on 3x; a result below 1 snaps
        // back to the fit the same way.
        float scale = getScale() * factor;
        if (scale < 1f) {
            factor = 1f / getScale();
        } else if (scale > MAX_SCALE) {
            factor = MAX_SCALE / getScale();
        }
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** Centres the drawable and scales it to fit inside the view. */
    private void fitImage() {
        Drawable d = getDrawable();
        // Padding is subtracted from the size, but the target rect starts at 0,0, because
        // ImageView itself offsets the image matrix by the left and top padding.
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // baseMatrix stays identity without a drawable, without a laid-out view, or without
        // positive intrinsic sizes (a color drawable reports -1).
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // CENTER scales uniformly to fit inside the view and centres the image: a 2000x1000
            // image in a 1000x1000 view gets scale 0.5 and a 250 px top offset.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Keeps a zoomed image over the view (no empty border while it is larger than the view). */
    private void applyMatrix() {
        // Concatenating suppMatrix after baseMatrix makes it act in view coordinates, so zoom foci
        // and scroll deltas are in screen pixels.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            // The image's on-screen bounds after both matrices decide the correction. It is added
            // to suppMatrix as well, so it carries into the next gesture.
            float dx = clamp(rect.left, rect.right, getWidth());
            float dy = clamp(rect.top, rect.bottom, getHeight());
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    private static float clamp(float start, float end, int size) {
        if (end - start <= size) {
            // An image that fits along this axis is centred: start 100 and end 700 in a 1000 px
            // view give (1000 - 600) / 2 - 100 = 100, moving the image to 200..800.
            return (size - (end - start)) / 2 - start;
        }
        // An image larger than the view has any gap at its start or end closed. For example, start
        // -500 and end 700 in 1000 px return 1000 - 700 = 300, giving -200..1000.
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
