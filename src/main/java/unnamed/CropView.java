package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picture at its top-left and records the outline the finger traces over it.
 */
public class CropView extends View {
    // The traced outline in view coordinates, read by the free crop screen to build its mask.
    public static List<Point> points = new ArrayList<>();
    // Set when the finger lifts and the outline is joined back to its first point.
    private static boolean closed;

    /**
     * Drawn at (0, 0) without scaling, so a traced point's view coordinates are also its bitmap
     * pixel coordinates.
     */
    public Bitmap bitmap;
    public Paint paint;

    public CropView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.WHITE);
        // A new view starts a new trace, which is how Reset discards the old one.
        points = new ArrayList<>();
        // Static, so a new view clears the trace for every reader of CropView.
        closed = false;
    }

    /**
     * True only after the finger has lifted and the outline has been joined.
     */
    public static boolean isInsideCrop() {
        return closed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Rebuilt from points on every draw; with no points the path is empty and only the picture
        // shows.
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0)
                path.moveTo(points.get(i).x, points.get(i).y);
            else
                path.lineTo(points.get(i).x, points.get(i).y);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A closed outline stays as it is until Reset brings a new view.
        if (closed)
            return true;
        // Every event adds a point, down and up included, truncated to whole pixels.
        points.add(new Point((int) event.getX(), (int) event.getY()));
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A copy of the first point. There always is one, since this event's point was just
            // added.
            points.add(new Point(points.get(0)));
            closed = true;
        }
        invalidate();
        return true;
    }
}
