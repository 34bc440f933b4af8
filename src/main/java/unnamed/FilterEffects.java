package unnamed;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The editor's 17 photo effects. Each sets a colour-matrix filter on the photo view, like the
 * brightness bar does, so the photo's pixels stay as they were and the next effect replaces this
 * one. Effect 0 is the original look.
 */
public class FilterEffects {

    /**
     * Effect n is position n of the effect strip.
     */
    public static void applyEffect0(ImageView view) {
        view.clearColorFilter();
    }

    // Grey.
    public static void applyEffect1(ImageView view) {
        apply(view, saturation(0f));
    }

    // Sepia.
    public static void applyEffect2(ImageView view) {
        // Each group of five is one output channel (R, G, B, A): weights of R, G, B and A, then an
        // offset in 0..255 units.
        apply(view, new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0});
    }

    // Negative.
    public static void applyEffect3(ImageView view) {
        // Inverts each channel: 200 becomes -200 + 255 = 55.
        apply(view, scale(-1, -1, -1, 255, 255, 255));
    }

    // Vivid.
    public static void applyEffect4(ImageView view) {
        apply(view, saturation(2f));
    }

    // Faded.
    public static void applyEffect5(ImageView view) {
        apply(view, saturation(0.4f));
    }

    // Warm.
    public static void applyEffect6(ImageView view) {
        apply(view, scale(1.2f, 1.05f, 0.85f, 15, 5, -10));
    }

    // Cool.
    public static void applyEffect7(ImageView view) {
        apply(view, scale(0.85f, 1f, 1.2f, -10, 0, 15));
    }

    // High contrast: stretched around mid grey.
    public static void applyEffect8(ImageView view) {
        // Mid grey stays put (128 * 1.5 - 64 = 128), while 200 goes to 236.
        apply(view, scale(1.5f, 1.5f, 1.5f, -64, -64, -64));
    }

    // Low contrast.
    public static void applyEffect9(ImageView view) {
        // Mid grey stays about put (128 * 0.6 + 51 = 127.8), and everything moves toward it.
        apply(view, scale(0.6f, 0.6f, 0.6f, 51, 51, 51));
    }

    // Instant-photo look.
    public static void applyEffect10(ImageView view) {
        apply(view, new float[]{1.438f, -0.062f, -0.062f, 0, -7.65f, -0.122f, 1.378f, -0.122f, 0, 12.75f, -0.016f, -0.016f, 1.483f, 0, -5.1f, 0, 0, 0, 1, 0});
    }

    // Red tint.
    public static void applyEffect11(ImageView view) {
        apply(view, scale(1.3f, 0.8f, 0.8f, 30, 0, 0));
    }

    // Green tint.
    public static void applyEffect12(ImageView view) {
        apply(view, scale(0.8f, 1.3f, 0.8f, 0, 30, 0));
    }

    // Blue tint.
    public static void applyEffect13(ImageView view) {
        apply(view, scale(0.8f, 0.8f, 1.3f, 0, 0, 30));
    }

    // Red and blue swapped.
    public static void applyEffect14(ImageView view) {
        apply(view, new float[]{0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0});
    }

    // Hard black and white: grey doubled around mid grey.
    public static void applyEffect15(ImageView view) {
        // The weights add up to 2, so a grey level v becomes 2v - 128: 64 goes to 0, 192 to 256,
        // which is clipped to 255.
        float r = 0.299f * 2, g = 0.587f * 2, b = 0.114f * 2;
        apply(view, new float[]{r, g, b, 0, -128, r, g, b, 0, -128, r, g, b, 0, -128, 0, 0, 0, 1, 0});
    }

    // Vintage: muted, brownish and lifted.
    public static void applyEffect16(ImageView view) {
        apply(view, new float[]{0.6f, 0.3f, 0.1f, 0, 30, 0.2f, 0.7f, 0.1f, 0, 20, 0.2f, 0.1f, 0.5f, 0, 10, 0, 0, 0, 1, 0});
    }

    static void apply(ImageView view, float[] matrix) {
        // An ImageView holds one colour filter, so this replaces whatever was set before.
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    static float[] saturation(float s) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(s);
        return m.getArray();
    }

    // Scales each colour channel and adds an offset (0..255), alpha kept.
    static float[] scale(float r, float g, float b, float ro, float go, float bo) {
        // Channel results outside 0..255 are clipped by ColorMatrix.
        return new float[]{r, 0, 0, 0, ro, 0, g, 0, 0, go, 0, 0, b, 0, bo, 0, 0, 0, 1, 0};
    }
}
