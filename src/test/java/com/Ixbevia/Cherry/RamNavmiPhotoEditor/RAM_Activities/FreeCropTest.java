/*
 * These tests cover the free-hand crop screen and its link with the editor. The picture goes in
 * and comes out through the static ImageHolder.bitmap, and the traced outline is kept in
 * CropView's static points list. A trace is a down, two moves and an up on the corners of a
 * square. Done then crops the picture to that outline and finishes with RESULT_OK, or shows a
 * snackbar hint when nothing has been traced.
 */
package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.Ixbevia.Cherry.RamNavmiPhotoEditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import unnamed.CropView;
import unnamed.ImageHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeCropTest {
    static final int COLOR = 0xFF3366CC;

    static Bitmap solid(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(COLOR);
        return b;
    }

    static RAM_FreeCropActivity crop(Bitmap picture) {
        // The holder is set before the build, since the activity reads it when created.
        ImageHolder.bitmap = picture;
        return Robolectric.buildActivity(RAM_FreeCropActivity.class).setup().get();
    }

    // Traces the square (a,a)-(b,b) with one finger and lifts it.
    static void trace(View v, int a, int b) {
        // Only three sides are drawn by the finger: the up lands on (a,b), and the closing edge
        // back to (a,a) is left to the view.
        int[][] pts = {{a, a}, {b, a}, {b, b}, {a, b}};
        for (int i = 0; i < pts.length; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, pts[i][0], pts[i][1], 0));
    }

    @Test
    public void galleryPhotoGoesThroughFreeCrop() throws Exception {
        // Cleared first, so the later non-null check shows the gallery result set it.
        ImageHolder.bitmap = null;
        RAM_EditActivity editor = Robolectric.buildActivity(RAM_EditActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(editor);
        // With read permission granted, the gallery click goes straight to the pick intent.
        shadow.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.galary).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(100, pick.requestCode);

        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            solid(60, 40).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the editor a picked PNG file, and it goes on to open the crop screen with request
        // code 111.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(RAM_FreeCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(111, crop.requestCode);
        // Robolectric's MediaStore getBitmap gives a blank bitmap, not the file's pixels.
        assertNotNull(ImageHolder.bitmap);

        Bitmap cropped = solid(10, 10);
        // Stands in for the crop screen's output: the editor takes the picture from the holder.
        ImageHolder.bitmap = cropped;
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertSame(cropped, ((BitmapDrawable) editor.photoView.getDrawable()).getBitmap());
    }

    @Test
    public void traceDoneResetAndHint() {
        RAM_FreeCropActivity a = crop(solid(100, 100));
        // A 100 px picture is enlarged to over 150 px wide.
        assertTrue(a.image.getWidth() > 150);
        a.closeLayout.performClick();
        assertEquals(View.GONE, a.closeLayout.getVisibility());

        // Done with nothing traced prompts instead of saving.
        a.doneButton.performClick();
        // Idles so that the snackbar is shown before its text view is looked up.
        shadowOf(getMainLooper()).idle();
        TextView tv = a.findViewById(R.id.snackbar_text);
        assertEquals("Please Crop it", tv.getText().toString());
        assertEquals(Color.WHITE, tv.getCurrentTextColor());
        assertTrue(!a.isFinishing());

        // Traces the square 60..240 in view coordinates.
        trace(a.cropView, 60, 240);
        assertTrue(CropView.isInsideCrop());
        a.resetButton.performClick();
        // Reset empties the outline.
        assertEquals(0, CropView.points.size());

        trace(a.cropView, 100, 200);
        // The outline is closed: the last point joins the first.
        assertEquals(CropView.points.get(0), CropView.points.get(CropView.points.size() - 1));
        a.doneButton.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap out = ImageHolder.bitmap;
        // Only RGB is compared, because the feathered edge changes alpha; at the centre alpha
        // stays above 230.
        int centre = out.getPixel(out.getWidth() / 2, out.getHeight() / 2);
        assertEquals(COLOR & 0xFFFFFF, centre & 0xFFFFFF);
        assertTrue(Color.alpha(centre) > 230);
        // Trimmed to the square plus its feathered edge, which fades out at the corners.
        assertTrue(out.getWidth() > 100 && out.getWidth() < 240);
        assertTrue(out.getHeight() > 100 && out.getHeight() < 240);
        assertTrue(Color.alpha(out.getPixel(0, 0)) < 128);
    }

    @Test
    public void cropRules() {
        RAM_FreeCropActivity a = crop(solid(2000, 1000));
        // A large picture shrinks to fit the screen (a small one grows, see traceDoneResetAndHint).
        int sw = a.screenWidth, sh = a.screenHeight;
        assertTrue(a.image.getWidth() <= sw && a.image.getHeight() <= sh && a.image.getWidth() > sw / 2);
        // A fully transparent bitmap has no content to crop and gives null.
        assertNull(a.cropToContent(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
    }
}
