/*
 * Tests the share screen, which reads a saved file path and a composite bitmap from static fields
 * of RAM_EditActivity, so start() fills both before building the activity. The tests cover sharing
 * to a named app package or through a chooser, and the toast shown when no app can take the
 * intent. They also cover the home button that clears the task, and the rate dialog shown on back
 * with its three ways out.
 */
package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.Ixbevia.Cherry.RamNavmiPhotoEditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Creates an empty file at the saved path, which the share buttons turn into a content URI.
     * The 4 by 4 bitmap is just a small image for the static field.
     */
    static RAM_ShareActivity start() throws Exception {
        // FileProvider keeps its roots in a static cache, and each test has its own storage folder.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        File saved = new File(Environment.getExternalStorageDirectory(), "Photo Editor/20260101_120000.jpg");
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        RAM_EditActivity.savedImagePath = saved.getAbsolutePath();
        RAM_EditActivity.compositeBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        return Robolectric.buildActivity(RAM_ShareActivity.class).setup().get();
    }

    @Test
    public void sharesToAppsOrToastsWhenMissing() throws Exception {
        RAM_ShareActivity share = start();
        // With activity checks on, an intent that no installed app can handle fails to start, and
        // the screen reports that as a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(R.id.iv_whatsapp).performClick();
        assertEquals("WhatsApp doesn't installed", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.iv_instagram).performClick();
        assertEquals("Instagram doesn't installed", ShadowToast.getTextOfLatestToast());

        // Checks are off again, so the next intents start without being resolved.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        share.findViewById(R.id.iv_facebook).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.facebook.katana", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream is a FileProvider URI under the package name plus .provider, not a raw file
        // path.
        assertEquals(share.getPackageName() + ".provider", stream.getAuthority());

        share.findViewById(R.id.iv_Share_More).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps an inner send intent that carries the same URI.
        assertEquals(stream, inner.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void homeClearsTheTask() throws Exception {
        RAM_ShareActivity share = start();
        share.findViewById(R.id.home).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(RAM_MainActivity.class.getName(), home.getComponent().getClassName());
        // Exactly these two flags, so the home screen starts as the root of a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(share.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backOpensTheRateDialog() throws Exception {
        RAM_ShareActivity share = start();
        share.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Idles 600 ms of looper time before checking the third star.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View star = dialog.findViewById(R.id.star_button3);
        assertFalse(star.isEnabled());
        // The centre pixel must be the gold, 0xFFFFC107, that SparkButton paints its disc with.
        assertEquals(0xFFFFC107, EditorTest.shot(star).getPixel(star.getWidth() / 2, star.getHeight() / 2));

        dialog.findViewById(R.id.rate).performClick();
        assertEquals(Uri.parse("market://details?id=" + share.getPackageName()), shadowOf(share).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());
        // The stars stop with the dialog.
        star.setEnabled(true);
        // After 2100 ms of idling past the dismissal, nothing queued earlier has turned the star
        // off again, so it stays enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(star.isEnabled());

        share.onBackPressed();
        // A second back press opens a fresh dialog. Its remind-later button sends the user home
        // and finishes the share screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.remindlater).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(RAM_MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(share.isFinishing());

        // This needs a new share screen, since the first one is finishing. Go back only finishes
        // it, without a home intent being checked.
        RAM_ShareActivity other = start();
        other.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.gobk).performClick();
        assertTrue(other.isFinishing());
    }
}
