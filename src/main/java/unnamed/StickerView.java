package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The sticker behaviour shared by ImageStickerView and TextStickerView. The view covers its whole
 * container and draws one picture through a matrix; in edit mode it adds a frame, a delete handle
 * on the top-left corner and a scale/rotate handle on the bottom-right one. T is the concrete
 * sticker type, so the listeners get the sticker under the type they were written for.
 */
public abstract class StickerView<T extends StickerView<T>> extends View {

    public interface Listener<T> {
        void onDelete();

        void onSelect(T sticker);

        void onMoveToTop(T sticker);
    }

    /**
     * NONE: no gesture. DRAG: moving the picture. SCALE_ROTATE: the bottom-right handle is held.
     */
    static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;

    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    /**
     * Also decides whether touches on the handles count.
     */
    public boolean inEdit;
    public Listener<T> listener;
    // The picture is centred once, when both it and the view size are known.
    boolean placed;
    int mode = NONE;
    float lastX, lastY;
    /**
     * 14 dp: at density 3 the handles are 42 px in radius, and near() accepts touches within 63
     * px.
     */
    float handleRadius;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerView(Context context) {
        super(context);
        handleRadius = 14 * context.getResources().getDisplayMetrics().density;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Cleared so a new picture is centred again, even after the old one was moved.
        placed = false;
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(Listener<T> listener) {
        this.listener = listener;
    }

    void place() {
        // Waits for both the picture and a size; onSizeChanged and onDraw call again, so the order
        // of setBitmap and layout doesn't matter.
        if (placed || bitmap == null || getWidth() == 0) {
            return;
        }
        // Translation only, so the picture starts at its natural size: a 200x100 picture in a
        // 1000x800 view lands at (400, 350).
        matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    // The picture's corners on screen: top-left, top-right, bottom-right, bottom-left.
    public float[] corners() {
        // Needs a bitmap; onDraw and ACTION_DOWN check for one before getting here.
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts);
        return pts;
    }

    boolean onPicture(float x, float y) {
        Matrix inverse = new Matrix();
        // Tested in the picture's own pixels, so the hit area turns and scales with the picture.
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    boolean near(float x, float y, float cx, float cy) {
        // 1.5 times the drawn radius, so a finger hits the handle more easily.
        return Math.hypot(x - cx, y - cy) <= handleRadius * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        place();
        canvas.drawBitmap(bitmap, matrix, paint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(Color.WHITE);
        line.setStrokeWidth(handleRadius / 5);
        // Each corner joined to the next, the last wrapping back to the first.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], line);
        }
        // Delete handle: a red disc with a white cross.
        drawHandle(canvas, c[0], c[1], Color.RED);
        float d = handleRadius / 2;
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, line);
        canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, line);
        // Scale/rotate handle: a blue disc with a white two-headed diagonal arrow.
        drawHandle(canvas, c[4], c[5], Color.BLUE);
        float x0 = c[4] - d, y0 = c[5] - d, x1 = c[4] + d, y1 = c[5] + d, a = d / 1.5f;
        canvas.drawLine(x0, y0, x1, y1, line);
        canvas.drawLine(x0, y0, x0 + a, y0, line);
        canvas.drawLine(x0, y0, x0, y0 + a, line);
        canvas.drawLine(x1, y1, x1 - a, y1, line);
        canvas.drawLine(x1, y1, x1, y1 - a, line);
    }

    void drawHandle(Canvas canvas, float x, float y, int color) {
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(color);
        canvas.drawCircle(x, y, handleRadius, fill);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (bitmap == null) {
                    return false;
                }
                float[] c = corners();
                // The delete handle is tested first, so it wins where the two handles overlap.
                // Nothing is selected, and later moves in this gesture do nothing, since mode is
                // not set.
                if (inEdit && near(x, y, c[0], c[1])) {
                    if (listener != null) {
                        listener.onDelete();
                    }
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    mode = SCALE_ROTATE;
                } else if (onPicture(x, y)) {
                    mode = DRAG;
                } else {
                    // Not ours: the stickers below and the container's click get this touch.
                    return false;
                }
                lastX = x;
                lastY = y;
                if (listener != null) {
                    // The cast holds while every subclass names itself as T.
                    listener.onSelect((T) this);
                    listener.onMoveToTop((T) this);
                }
                // Drawn above the other stickers and offered touches before them from now on.
                bringToFront();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // lastX/lastY move on with every step, so each move applies only the change
                    // since the last one.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    scaleRotate(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Also on cancel, so a stolen gesture doesn't leave a drag or scale running.
                mode = NONE;
                return true;
        }
        // Other actions, such as a second finger, are consumed too.
        return true;
    }

    // Scales by the change of the handle's distance from the picture's centre and rotates by the
    // change of its angle around it, so the handle follows the finger.
    void scaleRotate(float x, float y) {
        float[] c = corners();
        // The midpoint of the top-left to bottom-right diagonal, which stays the centre under any
        // scale or rotation.
        float cx = (c[0] + c[4]) / 2, cy = (c[1] + c[5]) / 2;
        double before = Math.hypot(lastX - cx, lastY - cy);
        double after = Math.hypot(x - cx, y - cy);
        // A zero distance would give a scale of 0 or infinity, so the scale step is skipped then.
        if (before > 0 && after > 0) {
            float s = (float) (after / before);
            matrix.postScale(s, s, cx, cy);
        }
        // Moving the handle from right of the centre to straight below it turns by +90 degrees,
        // clockwise on screen, since y grows downward.
        double turn = Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
        matrix.postRotate((float) turn, cx, cy);
    }
}
