package unnamed;

import android.graphics.Bitmap;

/**
 * Blur for the editor's background. A plain box blur in Java, run along the rows and then the
 * columns, so it needs no RenderScript and its cost does not grow with the radius.
 */
public class BitmapEffects {

    // Returns a new bitmap; the source is left as it is, since the blur bar blurs the same
    // original again on every change. Radius 0 gives an unblurred copy.
    public static Bitmap blur(Bitmap source, int radius) {
        // A mutable ARGB_8888 copy, since setPixels needs a mutable bitmap and the source stays as
        // it is.
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return out;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        // Second buffer: the row pass writes into it, and the column pass reads it and writes back
        // into pixels.
        int[] rows = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        // Along the rows: lines are w pixels long, neighbours 1 apart, rows w apart.
        boxPass(pixels, rows, w, h, radius, 1, w);
        // Along the columns: h long, neighbours w apart, columns 1 apart.
        boxPass(rows, pixels, h, w, radius, w, 1);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    // Averages each pixel of every line with its radius neighbours on both sides, repeating the
    // edge pixels past the ends. A running sum moves along the line.
    static void boxPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStride) {
        int div = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStride;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                // Unsigned shift, so an alpha of 128 or more doesn't come out negative.
                a += p >>> 24;
                r += (p >> 16) & 255;
                g += (p >> 8) & 255;
                b += p & 255;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // After writing pixel i, the window slides: pixel i+radius+1 comes in and i-radius
                // goes out.
                int add = in[start + clamp(i + radius + 1, length) * step];
                int sub = in[start + clamp(i - radius, length) * step];
                a += (add >>> 24) - (sub >>> 24);
                r += ((add >> 16) & 255) - ((sub >> 16) & 255);
                g += ((add >> 8) & 255) - ((sub >> 8) & 255);
                b += (add & 255) - (sub & 255);
            }
        }
    }

    static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
