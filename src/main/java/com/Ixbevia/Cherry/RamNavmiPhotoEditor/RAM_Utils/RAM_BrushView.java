package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay over the eraser's picture. The eraser works at a point above the finger, so the
 * marks are drawn there: the brush circle and the lasso outline `offset` px up, the flood-fill
 * target 66 dp up. Mode 0 draws nothing.
 */
public class RAM_BrushView extends View {

    /**
     * How far above the finger, in px, the brush circle and the lasso are drawn.
     */
    public int offset;
    public float centerX, centerY, radius;
    // the lasso as the finger traced it; drawn shifted up by offset, like the clip path
    public Path lassoPath = new Path();

    /**
     * 1 draws the brush circle, 2 the fill target, 3 the lasso; any other value draws nothing.
     */
    private int mode;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RAM_BrushView(Context context) {
        this(context, null);
    }

    public RAM_BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.RED);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void lassoMoveTo(float x, float y) {
        lassoPath.moveTo(x, y);
    }

    public void lassoLineTo(float x, float y) {
        lassoPath.lineTo(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == 1) {
            canvas.drawCircle(centerX, centerY - offset, radius, paint);
        } else if (mode == 2) {
            // the same target as the tool preview, where the eraser's fill aims (whole dp scale)
            float targetY = centerY - 66 * (int) getResources().getDisplayMetrics().density;
            // Plain pixels, not scaled by density, unlike the target's distance above the finger.
            float r = 35;
            canvas.drawCircle(centerX, targetY, r, paint);
            canvas.drawLine(centerX - r, targetY, centerX + r, targetY, paint);
            canvas.drawLine(centerX, targetY - r, centerX, targetY + r, paint);
        } else if (mode == 3) {
            // The shift is undone by restore, so lassoPath keeps the finger's own coordinates for
            // the next moves.
            canvas.save();
            canvas.translate(0, -offset);
            canvas.drawPath(lassoPath, paint);
            canvas.restore();
        }
    }
}
