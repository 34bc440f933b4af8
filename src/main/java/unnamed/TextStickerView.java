package unnamed;

import android.content.Context;

/**
 * A sticker showing a bitmap of rendered text; the behaviour lives in StickerView.
 */
public class TextStickerView extends StickerView<TextStickerView> {

    // onDelete(), onSelect(TextStickerView) and onMoveToTop(TextStickerView).
    public interface OperationListener extends StickerView.Listener<TextStickerView> {
    }

    /**
     * Only the Context constructor exists, so this view can be built in code but not inflated from
     * layout XML.
     */
    public TextStickerView(Context context) {
        super(context);
    }
}
