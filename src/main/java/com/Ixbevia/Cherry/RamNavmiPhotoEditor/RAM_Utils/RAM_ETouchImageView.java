package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows its bitmap through a matrix that only scales uniformly and translates, so a view point x
 * lies on bitmap pixel (x - getTransform().x) / getCurrentZoom(). One finger pans, two pinch-zoom
 * around their midpoint.
 */
public class RAM_ETouchImageView extends ImageView {

    /**
     * The only record of the view's transform: every change is followed by setImageMatrix, so
     * getCurrentZoom and getTransform report what is shown.
     */
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    /**
     * While pinching, lastX/lastY hold the fingers' midpoint. lastDistance 0 means no pinch
     * baseline yet.
     */
    private float lastX, lastY, lastDistance;

    public RAM_ETouchImageView(Context context) {
        this(context, null);
    }

    public RAM_ETouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // a new picture starts fitted, as the eraser shows it right after loading
        fitToScreen();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToScreen();
    }

    /** Scales the picture to fit the view and centres it; without a picture or a size it waits. */
    public void fitToScreen() {
        Drawable drawable = getDrawable();
        // setImageBitmap may come before layout and onSizeChanged after it, so whichever comes
        // second does the fitting.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // The smaller ratio keeps the whole picture visible. A 1000x500 picture in a 500x500 view
        // gets scale 0.5 and is shifted down by 125.
        float scale = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
        setImageMatrix(matrix);
    }

    public float getCurrentZoom() {
        matrix.getValues(values);
        // The X scale alone is the zoom, since this view only ever scales uniformly and never
        // rotates.
        return values[Matrix.MSCALE_X];
    }

    /** The picture's top-left corner in view coordinates. */
    public PointF getTransform() {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Excluding ACTION_POINTER_UP keeps the lifting finger's last position from being taken as
        // a pinch step.
        if (event.getPointerCount() >= 2 && action != MotionEvent.ACTION_POINTER_UP) {
            float midX = (event.getX(0) + event.getX(1)) / 2;
            float midY = (event.getY(0) + event.getY(1)) / 2;
            float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            // The first two-finger event only records the baseline, so the pinch starts without a
            // jump.
            if (action == MotionEvent.ACTION_MOVE && lastDistance > 0) {
                float scale = distance / lastDistance;
                // Scaling around the old midpoint and then moving by the midpoint's shift keeps
                // the picture point under the fingers with them.
                matrix.postScale(scale, scale, lastX, lastY);
                matrix.postTranslate(midX - lastX, midY - lastY);
                setImageMatrix(matrix);
            }
            lastDistance = distance;
            lastX = midX;
            lastY = midY;
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            // the finger that stays goes on panning from where it is
            int index = event.getActionIndex() == 0 ? 1 : 0;
            // Cleared so a later second finger starts a fresh baseline.
            lastDistance = 0;
            lastX = event.getX(index);
            lastY = event.getY(index);
        } else if (action == MotionEvent.ACTION_DOWN) {
            lastDistance = 0;
            lastX = event.getX();
            lastY = event.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
            lastX = event.getX();
            lastY = event.getY();
        }
        // Every event is consumed, so the view keeps getting the rest of the gesture.
        return true;
    }
}
