/*
 * These tests drive the eraser activity. Its image view shows a work bitmap that the erase,
 * restore, auto, lasso and zoom tools change in place, and px reads that bitmap directly. The
 * photo comes in through the static ImageHolder.bitmap, set before the activity is built. Strokes
 * are written in bitmap coordinates and mapped through the view's current offset and zoom, with a
 * vertical lift added. Undo and redo state is read both from whether the buttons are enabled and
 * from the colour each button draws. Saving runs an AsyncTask, which is switched to run at once on
 * the calling thread.
 */
package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;

import com.Ixbevia.Cherry.RamNavmiPhotoEditor.R;
import com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Utils.RAM_ETouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import unnamed.ImageHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserTest {
    /**
     * NEAR_RED differs from RED by at most 15 in any channel, inside the 25 tolerance; GREEN and
     * BLUE are far outside it.
     */
    static final int RED = Color.rgb(200, 0, 0), NEAR_RED = Color.rgb(215, 10, 10),
            GREEN = Color.rgb(0, 160, 0), BLUE = Color.rgb(0, 0, 200);
    /**
     * The eraser activity under test; view is its drawing image view holding the work bitmap.
     */
    RAM_ImageEraser er;
    RAM_ETouchImageView view;

    // 300 x 150: red left half holding a near-red block (within tolerance 25) and a green block,
    // blue right half. It fits the view unscaled, so the work bitmap has the photo's pixels.
    static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        c.drawColor(RED);
        p.setColor(NEAR_RED);
        c.drawRect(40, 40, 80, 80, p);
        p.setColor(GREEN);
        c.drawRect(100, 100, 120, 120, p);
        p.setColor(BLUE);
        c.drawRect(150, 0, 300, 150, p);
        return b;
    }

    /**
     * Builds the activity with the given intent and idles briefly so that setup work posted to the
     * looper has run.
     */
    void open(Intent intent) {
        er = Robolectric.buildActivity(RAM_ImageEraser.class, intent).setup().get();
        idle(10);
        view = er.findViewById(R.id.drawingImageView);
    }

    void open() {
        // The holder must be set before the build, because the activity reads the photo when it is
        // created.
        ImageHolder.bitmap = photo();
        open(null);
        // the narrowest brush (20 px), so strokes stay where they are drawn
        ((android.widget.SeekBar) er.findViewById(R.id.widthSeekBar)).setProgress(0);
    }

    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id) {
        er.findViewById(id).performClick();
        idle(10);
    }

    int px(int x, int y) {
        // Coordinates are the work bitmap's pixels, not view pixels.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
    }

    // One finger drawing through the bitmap points (x, y, x, y, ...); the tool works `lift` view px
    // above the finger, and view = offset + pixel * zoom.
    void stroke(float lift, float... xy) {
        // With offset (0,75), zoom 1 and lift 250, bitmap point (20,30) is sent at view point
        // (20,355).
        PointF off = view.getTransform();
        float z = view.getCurrentZoom();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            send(action, off.x + xy[i] * z, off.y + xy[i + 1] * z + lift);
        }
        // The up is sent at the last point, so each stroke ends where it was drawn.
        send(MotionEvent.ACTION_UP, off.x + xy[xy.length - 2] * z, off.y + xy[xy.length - 1] * z + lift);
        // The 300 ms idle lets work posted after the up finish before the pixels are read.
        idle(300);
    }

    void erase(float... xy) {
        // Erase, restore and lasso strokes all use a 250 px lift.
        stroke(250, xy);
    }

    // the colour the button shows at its centre
    int shown(int id) {
        android.view.View b = er.findViewById(id);
        // Draws the button and samples its centre pixel, so the check covers the colour drawn, not
        // only the enabled flag.
        return EditorTest.shot(b).getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    void send(int action, float x, float y) {
        // A single-pointer event with times and meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void two(int action, float x0, float y0, float x1, float y1) {
        PointerCoords a = new PointerCoords(), b = new PointerCoords();
        a.x = x0;
        a.y = y0;
        b.x = x1;
        b.y = y1;
        // A two-pointer event with ids 0 and 1, precision 1 and the other fields 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, new int[]{0, 1},
                new PointerCoords[]{a, b}, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void cropButtonErasesUndoesRedoesAndSavesBackToEditor() throws Exception {
        // An editor with no intent, used only to launch the eraser and take its result.
        RAM_EditActivity editor = Robolectric.buildActivity(RAM_EditActivity.class).setup().get();
        idle(100);
        ImageHolder.bitmap = photo();
        editor.photoView.setImageBitmap(ImageHolder.bitmap);
        editor.findViewById(R.id.all_crop).performClick();
        // The crop button starts the eraser for a result with request code 122.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(122, started.requestCode);
        // The eraser is opened with the exact intent the editor sent.
        open(started.intent);
        // Button colours: grey when disabled, the other two when undo or redo is available.
        int grey = 0xFF9E9E9E, undoOn = 0xFF33AA55, redoOn = 0xFF9933CC;
        assertEquals(grey, shown(R.id.undoBtn));
        assertEquals(grey, shown(R.id.redoBtn));

        // A stroke along y 30 from x 20 to 200 crosses from the red half into the blue half at x
        // 150.
        erase(20, 30, 120, 30, 200, 30);
        assertEquals(0, Color.alpha(px(100, 30)));
        assertEquals(0, Color.alpha(px(190, 30)));
        // (30,120) is far below the stroke, so a 20 px brush leaves it red.
        assertEquals(RED, px(30, 120));
        assertEquals(undoOn, shown(R.id.undoBtn));
        click(R.id.undoBtn);
        assertEquals(RED, px(100, 30));
        assertEquals(grey, shown(R.id.undoBtn));
        assertEquals(redoOn, shown(R.id.redoBtn));
        click(R.id.redoBtn);
        assertEquals(0, Color.alpha(px(100, 30)));
        assertEquals(grey, shown(R.id.redoBtn));

        // Makes the save task run during the click, so its file and result exist when the click
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(R.id.shareBtn);
        assertTrue(er.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(er).getResultCode());
        // Exactly one PNG is written to the "Background" folder on external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Background").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        Bitmap png;
        try (FileInputStream in = new FileInputStream(saved[0])) {
            png = BitmapFactory.decodeStream(in);
        }
        // PNG keeps the erased pixels transparent.
        assertEquals(0, Color.alpha(png.getPixel(100, 30)));
        assertEquals(RED, png.getPixel(30, 120));

        // Passes the eraser's result intent back to the editor as if the eraser had returned.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(er).getResultIntent());
        Bitmap shown = ((BitmapDrawable) editor.photoView.getDrawable()).getBitmap();
        // The editor shows the holder's bitmap itself, with the erasure and the untouched blue
        // half.
        assertSame(ImageHolder.bitmap, shown);
        assertEquals(0, Color.alpha(shown.getPixel(100, 30)));
        assertEquals(BLUE, shown.getPixel(250, 100));
    }

    @Test
    public void autoToolClearsTheConnectedColourOnlyAndColorMatchHasItsTolerance() {
        open();
        // Switches to the auto tool, which clears the connected area whose colour matches the
        // touched pixel.
        click(R.id.targetAreaBtn);
        // The density is cut to an int before the multiply: at density 1.5 the lift is 66, not 99.
        float lift = 66 * (int) er.getResources().getDisplayMetrics().density;
        stroke(lift, 20, 20);
        assertEquals(0, Color.alpha(px(20, 20)));
        assertEquals(0, Color.alpha(px(60, 60))); // near red, within 25
        // (140,140) is red and connected to the seed; the green block and blue half don't match,
        // so they stay.
        assertEquals(0, Color.alpha(px(140, 140)));
        assertEquals(GREEN, px(110, 110));
        assertEquals(BLUE, px(200, 50));
        // a transparent seed records nothing: one undo empties the history
        stroke(lift, 30, 30);
        assertTrue(er.findViewById(R.id.undoBtn).isEnabled());
        click(R.id.undoBtn);
        assertFalse(er.findViewById(R.id.undoBtn).isEnabled());
        assertEquals(RED, px(20, 20));
        assertEquals(NEAR_RED, px(60, 60));

        // each tap set the tolerance to 25
        assertTrue(er.colorMatch(Color.rgb(100, 100, 100), Color.rgb(120, 90, 125)));
        assertFalse(er.colorMatch(Color.rgb(100, 100, 100), Color.rgb(130, 100, 100)));
        // Two fully transparent colours don't match; the alpha gap between 40 and 255 is not
        // counted.
        assertFalse(er.colorMatch(Color.TRANSPARENT, Color.TRANSPARENT));
        assertTrue(er.colorMatch(Color.argb(40, 100, 100, 100), Color.rgb(100, 100, 100)));
    }

    @Test
    public void restoreBringsPixelsBackAndLassoKeepsTheInside() {
        open();
        // Erases the full width along y 30.
        erase(20, 30, 150, 30, 280, 30);
        click(R.id.restoreBtn);
        // Restore brings back pixels only along x 20..100; x 200 stays erased.
        erase(20, 30, 100, 30);
        click(R.id.eraseBtn);
        assertEquals(RED, px(60, 30));
        assertEquals(0, Color.alpha(px(200, 30)));

        click(R.id.lassoBtn);
        // A closed loop around x 50..250, y 50..130: everything outside it is cleared, and the
        // inside keeps its current pixels.
        erase(50, 50, 250, 50, 250, 130, 50, 130, 50, 50);
        assertEquals(RED, px(140, 90));
        assertEquals(BLUE, px(240, 60));
        assertEquals(0, Color.alpha(px(20, 90)));
        assertEquals(0, Color.alpha(px(280, 140)));
        // (60,30) was restored earlier but lies outside the loop, so it is cleared again.
        assertEquals(0, Color.alpha(px(60, 30)));
    }

    @Test
    public void aSecondFingerCancelsTheLassoAndItsContour() {
        open();
        click(R.id.lassoBtn);
        PointF off = view.getTransform();
        // The events are sent by hand, because stroke() would end the contour with an up before
        // the second finger comes in.
        float z = view.getCurrentZoom(), y = off.y + 20 * z + 250;
        send(MotionEvent.ACTION_DOWN, off.x + 20 * z, y);
        send(MotionEvent.ACTION_MOVE, off.x + 140 * z, y);
        send(MotionEvent.ACTION_MOVE, off.x + 140 * z, y + 40 * z);
        int pointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The second finger goes down and up again at pointer index 1 before the first finger
        // lifts.
        two(MotionEvent.ACTION_POINTER_DOWN | pointer, off.x + 140 * z, y + 40 * z, off.x + 200 * z, y);
        two(MotionEvent.ACTION_POINTER_UP | pointer, off.x + 140 * z, y + 40 * z, off.x + 200 * z, y);
        send(MotionEvent.ACTION_UP, off.x + 140 * z, y + 40 * z);
        idle(300);
        // A full loop on the right: (200,50) inside is kept and (120,25) outside is cleared.
        erase(160, 10, 290, 10, 290, 140, 160, 140, 160, 10);
        assertEquals(BLUE, px(200, 50));
        assertEquals(0, Color.alpha(px(120, 25)));
    }

    @Test
    public void aPhotoPickedAsAFileLoadsUpright() throws Exception {
        open();
        Bitmap picked = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        picked.eraseColor(GREEN);
        File file = new File(er.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Request code 1 with a file URI replaces the work bitmap with the picked picture.
        er.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        idle(10);
        Bitmap work = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The 120 x 60 picture keeps width twice its height, so it was not turned.
        assertEquals(2 * work.getHeight(), work.getWidth());
        assertEquals(GREEN, px(0, 0));
    }

    @Test
    public void afterTenStrokesTheOldestIsBakedIn() {
        open();
        // 11 short strokes in separate columns, x 15, 40 and so on up to 265, one history entry
        // each.
        for (int i = 0; i < 11; i++) {
            erase(15 + 25 * i, 20, 15 + 25 * i, 40);
        }
        for (int i = 0; i < 11; i++) {
            // Presses undo 11 times, though the history can hold only 10 strokes.
            click(R.id.undoBtn);
        }
        assertFalse(er.findViewById(R.id.undoBtn).isEnabled());
        // The first stroke at x 15 stays erased; the second at x 40 and the last at x 265 are
        // undone.
        assertEquals(0, Color.alpha(px(15, 30)));
        assertEquals(RED, px(40, 30));
        assertEquals(BLUE, px(265, 30));
    }

    @Test
    public void zoomToolPansAndPinchesAndFitRestores() {
        open();
        PointF fit = view.getTransform();
        float zoom = view.getCurrentZoom();
        // At fit the 300 px width fills the view, and the top offset is half the spare height,
        // which centres it.
        assertEquals(view.getWidth(), 300 * zoom, 1); // fitted across and centred
        assertEquals(view.getHeight() - 150 * zoom, 2 * fit.y, 1);

        click(R.id.zoomBtn);
        // The zoom tool pans: a one-finger move of (+30,-10) shifts the offset by the same amount.
        send(MotionEvent.ACTION_DOWN, 100, 100);
        send(MotionEvent.ACTION_MOVE, 130, 90);
        assertEquals(fit.x + 30, view.getTransform().x, 0.01);
        assertEquals(fit.y - 10, view.getTransform().y, 0.01);
        // The fingers go from 40 px apart to 80 px apart, which doubles the zoom.
        two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 130, 90, 170, 90);
        two(MotionEvent.ACTION_MOVE, 110, 90, 190, 90);
        assertEquals(2 * zoom, view.getCurrentZoom(), 0.01);
        two(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 90, 190, 90);
        send(MotionEvent.ACTION_UP, 110, 90);
        // the picture stays untouched while zooming
        assertEquals(RED, px(20, 20));

        click(R.id.fitBtn);
        // Fit brings back the first zoom and offset.
        assertEquals(zoom, view.getCurrentZoom(), 0.001);
        assertEquals(fit.y, view.getTransform().y, 0.001);
    }
}
