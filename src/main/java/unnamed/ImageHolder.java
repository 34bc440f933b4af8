package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

/**
 * Shared state between the screens: the photo being edited and the paths of the saved creations.
 */
public class ImageHolder {
    // The photo passed between the editor, the free crop and the eraser.
    public static Bitmap bitmap;
    // Absolute paths of the saved images. File names are yyyyMMdd_HHmmss.jpg, so sorting the
    // paths puts the newest last.
    public static ArrayList<String> images = new ArrayList<>();

    public static void loadFiles(File dir) {
        // listFiles gives null when dir is not a readable directory; nothing is added then.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Adds to the list without clearing it, in listFiles order, which is not sorted.
        for (File file : files) {
            // Lowercased so the extension matches in any case.
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                images.add(file.getAbsolutePath());
            }
        }
    }
}
