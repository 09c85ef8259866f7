// Stand-in for Umeng's update SDK UmengUpdateAgent (the update service is not rebuilt here): a
// check always answers, on the main thread, that there is no newer version (status 1); asked to
// download, it reports at once that nothing was downloaded.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;
    private static final int DOWNLOAD_FAILED = 0;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static UmengUpdateListener updateListener;
    private static UmengDownloadListener downloadListener;

    public static void update(Context context) {
        final UmengUpdateListener listener = updateListener;
        if (listener != null) {
            MAIN.post(() -> listener.onUpdateReturned(STATUS_NO_UPDATE, null));
        }
    }

    public static void setDefault() {
    }

    /**
     * The argument is ignored here, so a check answers 1 even off Wi-Fi, where Umeng's agent set
     * to Wi-Fi only answers 2.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        // No update dialog is ever shown, so no button is reported.
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    public static void startDownload(Context context, UpdateResponse updateInfo) {
        final UmengDownloadListener listener = downloadListener;
        if (listener != null) {
            MAIN.post(() -> listener.OnDownloadEnd(DOWNLOAD_FAILED, null));
        }
    }
}
