package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * A sticker showing an image resource; the behaviour lives in StickerView.
 */
public class ImageStickerView extends StickerView<ImageStickerView> {

    // onDelete(), onSelect(ImageStickerView) and onMoveToTop(ImageStickerView).
    public interface OperationListener extends StickerView.Listener<ImageStickerView> {
    }

    public ImageStickerView(Context context) {
        super(context);
    }

    public void setImageResource(int resId) {
        // Through setBitmap, so the new picture starts centred in the view.
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }
}
