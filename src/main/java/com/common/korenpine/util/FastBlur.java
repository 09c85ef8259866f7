/*
 * doBlur reads the pixels into an int array and runs three rounds of a horizontal then a vertical
 * box blur through a second buffer. It then writes the result back into the bitmap. boxBlur keeps
 * a running sum per channel, so each pixel costs the same whatever the radius. clamp repeats the
 * edge pixels for samples that fall outside a row or column.
 */
package com.common.korenpine.util;

import android.graphics.Bitmap;

/**
 * Software blur for backgrounds: three passes of a horizontal and vertical box blur, which come
 * close to a Gaussian blur of the same radius.
 */
public class FastBlur {

    /**
     * Blurs the bitmap with the given radius in pixels. With canReuseInBitmap the source bitmap is
     * changed in place (it must be mutable); otherwise a copy is blurred and returned. A radius
     * below 1 returns the bitmap unchanged.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // An immutable source is always copied, even when canReuseInBitmap is set.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
                : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // This check comes after the copy. Without reuse, a radius below 1 therefore still returns
        // a new copy rather than sentBitmap itself.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Two full-size buffers of w*h ints each; a 1080x1920 bitmap needs about 8 MB per array.
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // Each round blurs rows from pix into tmp, then columns from tmp back into pix, so the
        // result ends up in pix after the loop.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One running-sum box blur along rows (horizontal) or columns, edge pixels repeated. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        // div is the window size; with r = 2 each output pixel averages 5 samples.
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            // Sums are long, which leaves ample room while adding 8-bit channel values.
            long a = 0, rr = 0, g = 0, b = 0;
            // Primes the window for the first pixel. With r = 2 it reads indices -2 to 2, clamped
            // to 0, 0, 0, 1, 2, so the edge pixel counts three times.
            for (int i = -r; i <= r; i++) {
                int p = src[start + clamp(i, len) * step];
                // Alpha uses >>> because >> would sign-extend the top byte of opaque pixels.
                a += p >>> 24; rr += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                // Integer division truncates each channel's average, so results can come out
                // slightly below the exact mean.
                dst[start + i * step] = (int) ((a / div) << 24 | (rr / div) << 16 | (g / div) << 8 | (b / div));
                // After pixel i is written, the window slides: the sample at i - r leaves and the
                // one at i + r + 1 enters, both clamped, so the sums are ready for i + 1.
                int out = src[start + clamp(i - r, len) * step];
                int in = src[start + clamp(i + r + 1, len) * step];
                a += (in >>> 24) - (out >>> 24);
                rr += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int i, int len) {
        // Positions before the start map to 0 and positions past the end to len - 1. With len 5,
        // -2 gives 0 and 7 gives 4.
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
