/*
 * Tests the background picker grid with native graphics, so decoded resources carry real pixels
 * that can be compared. A tap on item 3 selects it and previews its background. The next button
 * then hands that position to the editor and finishes, while the back button finishes without
 * going on.
 */
package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.Ixbevia.Cherry.RamNavmiPhotoEditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGridTest {

    @Test
    public void tapPreviewsTheBackgroundAndNextOpensTheEditorWithIt() {
        RAM_ImageGrid act = Robolectric.buildActivity(RAM_ImageGrid.class).setup().get();
        assertEquals(10, act.gridView.getAdapter().getCount());
        // Taps position 3 with id 3 and no view. A second of idling lets the preview load before
        // it is checked.
        act.gridView.performItemClick(null, 3, 3);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, RAM_ImageGrid.selectedPosition);
        // Compares one pixel of the preview with the same pixel of ram_bg4, so item 3 must show
        // that drawable.
        int centre = BitmapFactory.decodeResource(act.getResources(), R.drawable.ram_bg4).getPixel(180, 320);
        assertEquals(centre, ((BitmapDrawable) act.previewImage.getDrawable()).getBitmap().getPixel(180, 320));

        act.findViewById(R.id.home).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(RAM_EditActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from position 0.
        assertEquals(3, next.getIntExtra("position", -1));
        assertTrue(act.isFinishing());

        act = Robolectric.buildActivity(RAM_ImageGrid.class).setup().get();
        act.backButton.performClick();
        assertTrue(act.isFinishing());
    }
}
