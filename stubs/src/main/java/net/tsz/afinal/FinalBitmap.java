// Stand-in for the afinal library's FinalBitmap (not served by any registry): a shared image cache
// keyed by URL, in memory (LruCache) and on disk (one file per URL under the app's cache folder).
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FinalBitmap {
    private static FinalBitmap instance;
    private final File diskDir;
    private final LruCache<String, Bitmap> memory;

    private FinalBitmap(Context context) {
        diskDir = new File(context.getApplicationContext().getCacheDir(), "afinalCache");
        int max = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        memory = new LruCache<String, Bitmap>(max) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized FinalBitmap create(Context context) {
        if (instance == null) {
            instance = new FinalBitmap(context);
        }
        return instance;
    }

    /** The cached image of the URL from memory, else from disk, else null. */
    public Bitmap getBitmapFromCache(String url) {
        if (url == null) return null;
        Bitmap bitmap = memory.get(url);
        if (bitmap == null) {
            File f = file(url);
            if (f.isFile() && (bitmap = BitmapFactory.decodeFile(f.getPath())) != null) {
                memory.put(url, bitmap);
            }
        }
        return bitmap;
    }

    public void addBitmapToMemoryCache(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) memory.put(url, bitmap);
    }

    public void addBitmapToDiskCache(String url, byte[] data) {
        if (url == null || data == null) return;
        diskDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file(url))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File file(String url) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(diskDir, String.format("%032x", new BigInteger(1, d)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
