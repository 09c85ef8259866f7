/*
 * compress reads the image's size without decoding it and picks a power-of-two sample size. It
 * decodes at that size, scales the result to fit 1280 by 1280 with compressBitmapAndScale, and
 * writes a JPEG through writeBitmap. saveFile uses the same writer for PNG, and bitmapToByte
 * encodes PNG in memory. writeBitmap creates the folder, closes the stream, and turns encoder
 * failure into an IOException.
 */
package com.common.korenpine.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: encode, scale, compress and save.
 */
public class ImageUtil {

    /** PNG bytes of the bitmap, for the disk cache. */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so 100 only fills the parameter.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, so that it fits in width x height. A
     * bitmap that already fits is returned as it is.
     */
    public static Bitmap compressBitmapAndScale(Bitmap bitmap, int width, int height) {
        // A null bitmap or non-positive bounds return the input unchanged.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // The smaller ratio decides. A 2000x1000 bitmap fitted into 1280x1280 gives min(0.64,
        // 1.28) = 0.64, so the result is 1280x640.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        // Each side is at least 1, so a very thin bitmap never gets a zero size. The source bitmap
        // is not recycled here.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Writes a JPEG copy of the image at path, scaled to at most 1280 pixels on its longer side,
     * into dir under fileName (the original file name when fileName is empty). Returns the new
     * file's path, or null when the image can't be read or written.
     */
    public static String compress(String path, String dir, String fileName) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
        // allocated; an unreadable file leaves them non-positive.
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles while the longer side divided by twice the sample still reaches 1280. For 5000
        // px: sample 1 gives 2500, so sample becomes 2; then 1250 < 1280 stops the loop. The final
        // sample is 2.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= 1280) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off for the real decode.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        // Finishes the exact fit that power-of-two sampling can only approach.
        bitmap = compressBitmapAndScale(bitmap, 1280, 1280);
        String name = (fileName == null || fileName.length() == 0) ? new File(path).getName() : fileName;
        File out = new File(dir, name);
        // When the target is the source file itself, nothing is written and the original path is
        // returned, so the source is never overwritten.
        if (out.getAbsolutePath().equals(new File(path).getAbsolutePath())) {
            return path;
        }
        try {
            // JPEG at quality 80; JPEG keeps no alpha, so any transparency in the decoded image is
            // lost.
            writeBitmap(bitmap, out, Bitmap.CompressFormat.JPEG, 80);
            return out.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Saves the bitmap as PNG at folder/fileName, creating the folder when needed. */
    public static void saveFile(Bitmap bitmap, String folder, String fileName) throws IOException {
        writeBitmap(bitmap, new File(folder, fileName), Bitmap.CompressFormat.PNG, 100);
    }

    private static void writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality)
            throws IOException {
        File parent = file.getParentFile();
        // Fails early with IOException when the folder is missing and can't be made; an existing
        // folder is used as is.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("can't create " + parent);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // compress reports encoder failure by returning false, so it is turned into an
            // IOException here. The file may already exist by then, empty or partly written.
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("can't encode " + file);
            }
            out.flush();
        } finally {
            // Closed in finally so the file handle is released on every path.
            out.close();
        }
    }
}
