/*
 * These tests check the editor activity's panels, filters, gestures and save path under
 * Robolectric. The launch extra "position" picks the starting background. Plain-colour photos are
 * put straight into photoView, and effects are read back by drawing a view into a bitmap or by
 * reading the frame view's bitmap. Backgrounds are decoded again from RAM_ImageGrid.backgroundIds,
 * so sameAs compares pixels against what the activity shows. The static shot helper is also used
 * by the eraser tests.
 */
package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.Ixbevia.Cherry.RamNavmiPhotoEditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    RAM_EditActivity act;

    /**
     * The "position" extra is the index of the background the editor opens on.
     */
    void start(int position) {
        Intent intent = new Intent().putExtra("position", position);
        act = Robolectric.buildActivity(RAM_EditActivity.class, intent).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // The photo the crop screen would hand back: a plain colour.
    void setPhoto(int color) {
        // A 100 x 80 solid bitmap set directly on photoView, so the crop screen is never involved.
        Bitmap photo = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        act.photoView.setImageBitmap(photo);
        idle();
    }

    static Bitmap shot(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    Bitmap frameBitmap() {
        // Assumes the frame view holds a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) act.frameView.getDrawable()).getBitmap();
    }

    Bitmap background(int index) {
        // Decodes a new bitmap on every call, so the asserts compare pixels, not identity.
        return BitmapFactory.decodeResource(act.getResources(), RAM_ImageGrid.backgroundIds[index]);
    }

    @Test
    public void withoutPhotoEffectsBrightnessAndSaveOnlyToast() {
        // No photo has been set here, so each photo tool should only warn.
        start(0);
        for (View button : new View[]{act.effectButton, act.brightnessButton, act.saveButton}) {
            // Resetting before each click makes sure the toast seen came from this button and not
            // an earlier one.
            ShadowToast.reset();
            button.performClick();
            assertEquals("Please Select Image first", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.GONE, act.toolbarLayout.getVisibility());
        // No panel opened and no other screen was started.
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void opensOnTheChosenBackgroundAndBlursItLeavingTheSource() {
        start(4);
        assertTrue(background(4).sameAs(frameBitmap()));

        act.blurButton.performClick();
        assertEquals(View.VISIBLE, act.blurBar.getVisibility());
        // Setting progress fires the bar's listener, which redraws the frame; originalBitmap must
        // keep the unblurred source.
        act.blurBar.setProgress(10);
        assertFalse(background(4).sameAs(frameBitmap()));
        assertTrue(background(4).sameAs(act.originalBitmap));
        // Progress 0 gives back the exact source pixels.
        act.blurBar.setProgress(0);
        assertTrue(background(4).sameAs(frameBitmap()));
    }

    @Test
    public void backgroundPanelSwitchesTheFrameAndTheBlurSource() {
        start(0);
        act.frameButton.performClick();
        assertEquals(View.VISIBLE, act.backgroundList.getVisibility());
        // The background panel lists 10 backgrounds; item 7 replaces both the frame and the blur
        // source.
        assertEquals(10, act.backgroundList.getAdapter().getCount());
        act.backgroundList.performItemClick(null, 7, 7);
        assertTrue(background(7).sameAs(frameBitmap()));

        // The blur now works on background 7, which backgroundBitmap still holds unchanged.
        act.blurBar.setProgress(5);
        Bitmap blurred = frameBitmap();
        assertFalse(background(7).sameAs(blurred));
        // The centre colour is still the chosen background's, not the launching one's.
        assertEquals(background(7).getPixel(180, 320), blurred.getPixel(180, 320));
        assertTrue(background(7).sameAs(act.backgroundBitmap));

        // A second press on the same button closes the toolbar.
        act.frameButton.performClick();
        assertEquals(View.GONE, act.toolbarLayout.getVisibility());
    }

    @Test
    public void effectsFilterThePhotoAndThePanelToggles() {
        start(0);
        setPhoto(Color.rgb(200, 40, 40));
        act.effectButton.performClick();
        assertEquals(View.VISIBLE, act.effectList.getVisibility());
        // The effect panel offers 17 filters.
        assertEquals(17, act.effectList.getAdapter().getCount());

        // Every effect looks different from the original and from each other.
        ArrayList<Integer> seen = new ArrayList<>();
        for (int i = 0; i < 17; i++) {
            // Each filter is applied, then the view is drawn and one pixel sampled; the message
            // names the effect if a colour repeats.
            act.effectList.performItemClick(null, i, i);
            int pixel = shot(act.photoView).getPixel(50, 40);
            assertFalse("effect " + i, seen.contains(pixel));
            seen.add(pixel);
        }
        // Effect 0 leaves the colour as it was.
        assertEquals(Color.rgb(200, 40, 40), (int) seen.get(0));
        int grey = seen.get(1);
        // Effect 1 gives a grey: all three channels equal.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));

        act.effectButton.performClick();
        assertEquals(View.GONE, act.effectList.getVisibility());
    }

    @Test
    public void brightnessIsUnchangedAt155AndDarkerBelow() {
        start(0);
        setPhoto(Color.rgb(200, 150, 120));
        act.brightnessButton.performClick();
        assertEquals(View.VISIBLE, act.brightnessBar.getVisibility());
        act.brightnessBar.setProgress(55);
        // Each channel moves by progress minus 155: at 55 that is -100, so (200,150,120) becomes
        // (100,50,20).
        assertEquals(Color.rgb(100, 50, 20), shot(act.photoView).getPixel(10, 10));
        act.brightnessBar.setProgress(155);
        assertEquals(Color.rgb(200, 150, 120), shot(act.photoView).getPixel(10, 10));
    }

    /**
     * Builds a MotionEvent with one pointer per x, y pair; pointer ids match their index,
     * precision is 1 and the other fields are 0.
     */
    MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void photoIsDraggedWithOneFingerAndPinchedWithTwo() {
        start(0);
        setPhoto(Color.BLUE);
        ImageView photo = act.photoView;
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 60, 40));
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 60, 40));
        // One finger dragged from (10,10) to (60,40) translates the photo by (50,30).
        assertEquals(50, photo.getTranslationX(), 0.01);
        assertEquals(30, photo.getTranslationY(), 0.01);

        // Two fingers 20 px apart spread to 40 px and turned a quarter: twice the size, 90 degrees.
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 40, 40));
        // The pointer index 1 is packed into the action bits, marking the second finger as the one
        // going down.
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 40, 60, 40));
        // The fingers go from (40,40),(60,40), 20 apart and level, to (50,20),(50,60), 40 apart
        // and upright, about the same midpoint.
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 20, 50, 60));
        assertEquals(2.0, photo.getScaleX(), 0.01);
        assertEquals(2.0, photo.getScaleY(), 0.01);
        assertEquals(90, photo.getRotation(), 0.01);
    }

    @Test
    public void saveWritesTheCompositionAsJpegAndOpensShare() throws Exception {
        // Opens on background 2, whose pixels the corner check below compares against.
        start(2);
        setPhoto(Color.GREEN);
        // A file where the app's folder goes: nothing is written, so the share screen stays shut.
        File blocker = new File(Environment.getExternalStorageDirectory(), act.getString(R.string.app_name));
        assertTrue(blocker.createNewFile());
        act.saveButton.performClick();
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
        // Removing the blocker lets the second save succeed.
        assertTrue(blocker.delete());

        act.saveButton.performClick();
        // The saved path is left in a static field after a successful save.
        File saved = new File(RAM_EditActivity.savedImagePath);
        assertEquals(act.getString(R.string.app_name), saved.getParentFile().getName());
        assertTrue(saved.getName().endsWith(".jpg"));
        byte[] bytes = Files.readAllBytes(saved.toPath());
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        View box = RAM_EditActivity.stickerContainer;
        // The JPEG has the container's size, not the photo's.
        assertEquals(box.getWidth(), jpeg.getWidth());
        assertEquals(box.getHeight(), jpeg.getHeight());
        // The photo sits in the middle of the chosen background.
        assertClose(Color.GREEN, jpeg.getPixel(box.getWidth() / 2, box.getHeight() / 2));
        assertClose(background(2).getPixel(0, 0), jpeg.getPixel(2, 2));
        Intent share = shadowOf(act).getNextStartedActivity();
        assertEquals(RAM_ShareActivity.class.getName(), share.getComponent().getClassName());
    }

    static void assertClose(int expected, int actual) {
        // Sums the absolute red, green and blue differences and ignores alpha; (255,0,0) against
        // (250,5,3) gives 13 and passes.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        // Fails at 24 or more, with the actual colour in hex as the message.
        assertTrue(Integer.toHexString(actual), d < 24);
    }

    @Test
    public void paletteCropToContentAndCaptureViewRules() {
        // A static builder, so it can be checked before any activity exists.
        ArrayList<Integer> palette = RAM_EditActivity.buildColorPalette();
        // 19 hues, 3 tints and 2 shades of each, then the greys the float steps reach.
        assertEquals(19 + 57 + 38 + 10, palette.size());
        assertEquals(Color.RED, (int) palette.get(0));
        // Index 18, the last hue, is red again, the same as the first.
        assertEquals(Color.RED, (int) palette.get(18));
        // Index 19 is the first tint: hue 0 at saturation 0.25 and full value.
        assertEquals(Color.HSVToColor(new float[]{0, 0.25f, 1}), (int) palette.get(19));
        // Index 76 = 19 + 57 is the first shade: hue 0 at full saturation and value 0.5.
        assertEquals(Color.HSVToColor(new float[]{0, 1, 0.5f}), (int) palette.get(76));
        // Index 114 = 19 + 57 + 38 is the first grey, black.
        assertEquals(Color.BLACK, (int) palette.get(114));

        start(0);
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap has no content and gives null.
        assertNull(act.cropToContent(b));
        b.setPixel(3, 5, Color.RED);
        b.setPixel(7, 9, Color.BLUE);
        // Content spans x 3..7 and y 5..9, so the crop is 5 x 5 with red at (0,0) and blue at
        // (4,4).
        Bitmap cropped = act.cropToContent(b);
        assertEquals(5, cropped.getWidth());
        assertEquals(5, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(0, 0));
        assertEquals(Color.BLUE, cropped.getPixel(4, 4));

        // An unmeasured view is measured at its own size first.
        Bitmap picture = Bitmap.createBitmap(30, 12, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        ImageView view = new ImageView(act);
        view.setImageBitmap(picture);
        // The view was never measured; the capture takes its size from the 30 x 12 picture.
        Bitmap captured = RAM_EditActivity.captureView(view);
        assertEquals(30, captured.getWidth());
        assertEquals(12, captured.getHeight());
        assertEquals(Color.MAGENTA, captured.getPixel(29, 11));
    }
}
