package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * The sticker dialog's grid: one sticker image per id, in the order of the list the click handler
 * indexes.
 */
public class FrameAdapter extends BackgroundAdapter {

    public FrameAdapter(Context context, ArrayList<Integer> imageIds) {
        // Copied into an array once, so later changes to the list don't reach the grid.
        super(context, toArray(imageIds));
    }
}
