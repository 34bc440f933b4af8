/*
 * These tests drive the editor activity under Robolectric with native graphics to check the
 * overlay stickers placed in its sticker container. Each test builds a fresh activity and presses
 * toolbar buttons to open the picker dialogs. After each interaction it advances the main looper
 * by 100 ms, so that posted work has run before the asserts. Touches are sent to the container as
 * a whole, and the stickers get them through normal view dispatch. Results are read from the
 * activity's fields overlayViews, activeSticker and textSticker, and from the container's child
 * order.
 */
package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.Ixbevia.Cherry.RamNavmiPhotoEditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import unnamed.ImageStickerView;
import unnamed.TextStickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditStickersTest {
    /**
     * The activity under test, rebuilt before every test.
     */
    RAM_EditActivity act;
    /**
     * Read from a static field after setup, so it refers to the container of the activity built
     * for this test.
     */
    FrameLayout box;

    @Before
    public void start() {
        // setup() runs create, start and resume and makes the window visible, so the container is
        // laid out before its size is used.
        act = Robolectric.buildActivity(RAM_EditActivity.class).setup().get();
        box = RAM_EditActivity.stickerContainer;
        idle();
    }

    static void idle() {
        // Advances the paused main looper's clock by 100 ms and runs every task due by then,
        // including delayed posts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Clicks the button and idles so the dialog is shown, then returns the most recently shown
     * dialog.
     */
    Dialog open(View button) {
        button.performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    ImageStickerView addSticker(int position) {
        // The picker must offer exactly 36 images; clicking position p passes p as the id too and
        // has no item view.
        GridView grid = open(act.stickerButton).findViewById(R.id.gridview);
        assertEquals(36, grid.getAdapter().getCount());
        grid.performItemClick(null, position, position);
        idle();
        // Assumes the new sticker was appended at the end of overlayViews; the cast fails if the
        // last overlay is not an image sticker.
        return (ImageStickerView) act.overlayViews.get(act.overlayViews.size() - 1);
    }

    // One finger on the sticker container: down at the first point, moves, up at the last.
    void touch(float... xy) {
        // xy holds x, y pairs and needs at least one pair; a single pair gives just a down and an
        // up at the same spot, which is a tap.
        int n = xy.length;
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // Starts at the second pair because the first one was used only for the down; the last
        // pair is sent both as a move and as the up.
        for (int i = 2; i < n; i += 2) {
            box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xy[n - 2], xy[n - 1], 0));
        idle();
    }

    View top() {
        return box.getChildAt(box.getChildCount() - 1);
    }

    @Test
    public void stickersAreAddedMovedSelectedScaledAndDeleted() {
        ImageStickerView first = addSticker(0);
        assertSame(first, top());
        assertTrue(first.inEdit);
        ImageStickerView second = addSticker(5);
        assertFalse(first.inEdit);
        assertTrue(second.inEdit);
        assertEquals(Arrays.asList(first, second), act.overlayViews);

        // Both start centred; dragging the top one uncovers the first.
        float[] c = second.corners();
        // c holds four corner points as x, y pairs; the midpoint of opposite corners 0 and 2 is
        // the sticker's centre.
        float cx = (c[0] + c[4]) / 2, cy = (c[1] + c[5]) / 2;
        // Starts on the centre of the top sticker, so the drag goes to it and moves it 100 px
        // right in two 50 px steps.
        touch(cx, cy, cx + 50, cy, cx + 100, cy);
        assertEquals(c[0] + 100, second.corners()[0], 0.01);

        // In edit the handles are drawn; out of edit (a save) only the picture.
        c = second.corners();
        Bitmap shot = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        second.draw(new Canvas(shot));
        // A point 9 px left of and 3 px below the first corner falls on the red delete handle,
        // which is drawn only in edit.
        assertEquals(Color.RED, shot.getPixel((int) c[0] - 9, (int) c[1] + 3));
        // A touch on no picture goes to the container, whose click takes stickers out of edit.
        touch(2, 2);
        assertFalse(second.inEdit);
        // Clears to fully transparent so that handle pixels from the first draw can't satisfy the
        // next assert.
        shot.eraseColor(0);
        second.draw(new Canvas(shot));
        assertEquals(0, shot.getPixel((int) c[0] - 9, (int) c[1] + 3));

        // Touching the first selects it and raises it in overlayViews and in the container.
        touch(cx, cy);
        assertTrue(first.inEdit);
        assertSame(first, act.activeSticker);
        assertEquals(Arrays.asList(second, first), act.overlayViews);
        assertSame(first, top());

        // Dragging the scale handle twice as far from the centre doubles the size.
        c = first.corners();
        // The target is the corner mirrored out from the centre: a corner at x 150 with the centre
        // at 100 gives 2*150-100 = 200, twice the distance.
        touch(c[4], c[5], 2 * c[4] - cx, 2 * c[5] - cy);
        float[] d = first.corners();
        // hypot measures the new top edge even if it turned; it should be twice the old width
        // c[2]-c[0], within half a pixel.
        assertEquals(2 * (c[2] - c[0]), Math.hypot(d[2] - d[0], d[3] - d[1]), 0.5);

        // Its delete handle removes it.
        touch(d[0], d[1]);
        assertEquals(Arrays.asList(second), act.overlayViews);
        // -1 shows the view was removed from the container as well as from the list.
        assertEquals(-1, box.indexOfChild(first));
    }

    @Test
    public void textDialogAddsTrimmedTextStickerAndCyclesGravity() {
        Dialog dialog = open(act.textButton);
        View gravity = dialog.findViewById(R.id.iv_gravity);
        // Each click moves the gravity on through right, left and centre; the mask drops any
        // vertical bits before comparing.
        for (int g : new int[]{Gravity.RIGHT, Gravity.LEFT, Gravity.CENTER_HORIZONTAL}) {
            gravity.performClick();
            assertEquals(g, act.textEditText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }

        View done = dialog.findViewById(R.id.iv_done);
        done.performClick();
        // Done with empty text only shows a toast; no sticker is made.
        assertEquals("text empty", ShadowToast.getTextOfLatestToast());
        assertNull(act.textSticker);
        assertTrue(act.overlayViews.isEmpty());

        // Picks colour 0 and font 4 before pressing Done again.
        act.textEditText.setText("Hi");
        ((GridView) dialog.findViewById(R.id.gvcolorlist)).performItemClick(null, 0, 0);
        ((GridView) dialog.findViewById(R.id.gvfontlist)).performItemClick(null, 4, 4);
        done.performClick();
        idle();
        TextStickerView sticker = act.textSticker;
        assertEquals(Arrays.asList(sticker), act.overlayViews);
        assertSame(sticker, top());
        assertTrue(sticker.inEdit);
        assertFalse(dialog.isShowing());

        // Trimmed to the text: smaller than the view it was drawn from, ink on its first column,
        // in the chosen colour (the palette starts with red).
        Bitmap b = sticker.bitmap;
        TextView entered = dialog.findViewById(R.id.txtEnteredText);
        // The sticker bitmap must be smaller in both sides than the dialog's text view it was
        // rendered from.
        assertTrue(b.getWidth() < entered.getWidth() && b.getHeight() < entered.getHeight());
        boolean leftInk = false;
        int reds = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            // Any non-transparent pixel in column 0 shows that the left margin was cut away.
            leftInk |= Color.alpha(b.getPixel(0, y)) > 0;
            for (int x = 0; x < b.getWidth(); x++) {
                // Counts only exact red pixels, so antialiased edges don't count; more than 20
                // means the glyph bodies are red.
                reds += b.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        assertTrue(leftInk);
        assertTrue(reds > 20);
    }
}
