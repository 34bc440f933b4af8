package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the editor's photo view: one finger drags it, two fingers scale and rotate it. It changes
 * the view's translation, scale and rotation, so the composition drawn at save time shows the
 * photo where it was left.
 */
public class ImageTouchListener implements View.OnTouchListener {

    // Where the current gesture started (in the parent's coordinates) and the view's transform then.
    public float downX, downY, startTranslationX, startTranslationY;
    /**
     * startDistance 0 means the two fingers came down on one spot; the scale is then left alone.
     */
    public float startDistance, startAngle, startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(view, event, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets the baseline; a third leaves it as it is.
                if (event.getPointerCount() == 2) {
                    startDistance = distance(view, event);
                    startAngle = angle(view, event);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    if (startDistance > 0) {
                        // Relative to the gesture's start: fingers 200 px apart at scale 1 that
                        // spread to 300 give scale 1.5.
                        float scale = startScale * distance(view, event) / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    // Added to the rotation the gesture started with, so successive gestures
                    // accumulate.
                    view.setRotation(startRotation + angle(view, event) - startAngle);
                } else {
                    float[] p = inParent(view, event, 0);
                    view.setTranslationX(startTranslationX + p[0] - downX);
                    view.setTranslationY(startTranslationY + p[1] - downY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger still down carries on the drag from where it is, without a jump.
                if (event.getPointerCount() == 2) {
                    startDrag(view, event, event.getActionIndex() == 0 ? 1 : 0);
                }
                break;
        }
        // Not consumed, so the view's own click listener still sees a tap.
        return false;
    }

    void startDrag(View view, MotionEvent event, int pointer) {
        float[] p = inParent(view, event, pointer);
        downX = p[0];
        downY = p[1];
        startTranslationX = view.getTranslationX();
        startTranslationY = view.getTranslationY();
    }

    // The event gives the pointer in the view's own moved, scaled and rotated space; the parent's
    // space stays still while the view moves, so gestures are measured there.
    static float[] inParent(View view, MotionEvent event, int pointer) {
        float[] p = {event.getX(pointer), event.getY(pointer)};
        view.getMatrix().mapPoints(p);
        // getMatrix leaves out the layout position, so left and top are added.
        p[0] += view.getLeft();
        p[1] += view.getTop();
        return p;
    }

    static float distance(View view, MotionEvent event) {
        float[] a = inParent(view, event, 0);
        float[] b = inParent(view, event, 1);
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    static float angle(View view, MotionEvent event) {
        float[] a = inParent(view, event, 0);
        float[] b = inParent(view, event, 1);
        // Degrees from finger 0 to finger 1, in -180..180. A step across that seam changes the
        // difference by 360, which turns the view the same.
        return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
    }
}
