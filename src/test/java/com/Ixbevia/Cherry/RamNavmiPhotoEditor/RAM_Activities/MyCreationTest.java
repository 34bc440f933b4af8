/*
 * Tests the saved-images screen, which lists JPEG files from the Photo Editor folder under
 * external storage. Files are written with save() before the activity is built. The tests then
 * check the grid adapter, the empty-state image, the static ImageHolder.images list, and the
 * storage permission request the screen makes when READ is missing.
 */
package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.ImageHolder;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MyCreationTest {

    static RAM_MyCreationActivity start() {
        return Robolectric.buildActivity(RAM_MyCreationActivity.class).setup().get();
    }

    /**
     * Writes a blank 8 by 8 ARGB bitmap as a JPEG at quality 90 under the given name. The
     * try-with-resources closes the stream even if compress fails.
     */
    static void save(File dir, String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void listsSavedImagesNewestFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "Photo Editor");
        // mkdirs returns true only if it created the folder, which proves the folder starts absent
        // in each test's storage.
        assertTrue(dir.mkdirs());
        // The second file has both the later name and the later write time, so it has to come
        // first in the list.
        save(dir, "20260101_120000.jpg");
        save(dir, "20260301_090000.jpg");
        RAM_MyCreationActivity screen = start();
        assertEquals(2, screen.gridView.getAdapter().getCount());
        assertTrue(((String) screen.gridView.getAdapter().getItem(0)).endsWith("20260301_090000.jpg"));
        assertEquals(View.GONE, screen.emptyImage.getVisibility());
        assertEquals(View.VISIBLE, screen.gridView.getVisibility());
        ImageView cell = (ImageView) screen.gridView.getAdapter().getView(0, null, screen.gridView);
        // The 8-pixel image comes back one pixel wide in the cell, so the grid decodes it scaled
        // down rather than at full size.
        assertEquals(1, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
        // A rescan on resume does not list the files twice.
        screen.onPause();
        screen.onResume();
        // ImageHolder.images is static and outlives the screen, so a rescan must replace its
        // entries rather than add to them.
        assertEquals(2, ImageHolder.images.size());
    }

    @Test
    public void emptyStateWithoutImagesAndPermissionAskedWhenMissing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        RAM_MyCreationActivity screen = start();
        // READ is granted but nothing was saved, so the empty image shows instead of the grid.
        assertEquals(View.VISIBLE, screen.emptyImage.getVisibility());
        assertEquals(View.GONE, screen.gridView.getVisibility());

        // The second screen is built after the denial, so it starts without READ and asks under
        // request code 5.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_EXTERNAL_STORAGE);
        RAM_MyCreationActivity denied = start();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
        assertEquals(5, asked.requestCode);
        // A denial, or a request cut short with no answer, leaves the empty screen and asks no more.
        denied.onRequestPermissionsResult(5, asked.requestedPermissions, new int[]{-1});
        denied.onRequestPermissionsResult(5, asked.requestedPermissions, new int[0]);
        denied.onPause();
        denied.onResume();
        // assertSame proves that no new request was made after both answers and the resume.
        assertSame(asked, shadowOf(denied).getLastRequestedPermission());
        assertEquals(View.VISIBLE, denied.emptyImage.getVisibility());
    }
}
