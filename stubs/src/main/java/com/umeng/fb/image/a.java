// Stand-in for the image loader of Umeng's feedback SDK (no registry serves it), named as the app
// calls it: a().a(path, view, size) decodes a picture file on a worker thread, scaled down so its
// longer side is about size pixels, and sets it on the ImageView on the main thread.
package com.umeng.fb.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a {
    private static final a INSTANCE = new a();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static a a() {
        return INSTANCE;
    }

    public void a(final String path, final ImageView view, final int size) {
        if (path == null || view == null) return;
        view.setTag(path);
        worker.execute(() -> {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            int sample = 1;
            while (size > 0 && Math.max(o.outWidth, o.outHeight) / (sample * 2) >= size) sample *= 2;
            o = new BitmapFactory.Options();
            o.inSampleSize = sample;
            final Bitmap bitmap = BitmapFactory.decodeFile(path, o);
            main.post(() -> {
                // A recycled row may have been given another picture meanwhile.
                if (bitmap != null && path.equals(view.getTag())) view.setImageBitmap(bitmap);
            });
        });
    }
}
