package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The horizontal strip of the background picker and the editor. Gallery already is an AdapterView
 * that scrolls sideways and reports the tapped position to its OnItemClickListener, so this only
 * gives it the name the layouts use.
 */
@SuppressWarnings("deprecation")
public class RAM_HorizontalListView extends Gallery {

    public RAM_HorizontalListView(Context context) {
        super(context);
    }

    /**
     * The form layout inflation calls; the others only pass through to Gallery.
     */
    public RAM_HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RAM_HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
