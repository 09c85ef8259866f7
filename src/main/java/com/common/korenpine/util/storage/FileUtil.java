package com.common.korenpine.util.storage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * Opens downloaded files in a viewer app.
 */
public class FileUtil {

    public static void openVideoFile(Context context, String path) {
        open(context, path, "video/*");
    }

    public static void openPdfFile(Context context, String path) {
        open(context, path, "application/pdf");
    }

    /** Starts the viewer for the file; tells the user when no app can open that type. */
    private static void open(Context context, String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
