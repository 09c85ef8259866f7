/*
 * Receives download broadcasts and hands the DownloaderBridgeModel carried in the intent to
 * DownloaderBridgeUtil's add method, which is built from the application context cast to
 * KorenpineApplication.
 */
package com.common.korenpine.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.model.DownloaderBridgeModel;
import com.common.korenpine.util.DownloaderBridgeUtil;
import com.common.korenpine.util.LogUtils;

public class DownloadReceiver extends BroadcastReceiver{
    // 日志前缀
    private final String TAG = DownloadReceiver.class.getSimpleName();
    public static final String ACTION_SUFFIX = "action.DOWNLOAD";
    /**
     * Extra key under which a sender must put the serialized DownloaderBridgeModel.
     */
    public static final String DATA = "model";
    private static volatile DownloadReceiver receiver;

    /**
     * Lazily creates one shared receiver with double-checked locking; the volatile field makes the
     * finished object visible to other threads.
     */
    public static DownloadReceiver getInstance() {
        if (receiver == null) {
            synchronized (DownloadReceiver.class) {
                if (receiver == null) {
                    receiver = new DownloadReceiver();
                }
            }
        }
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG+"接收到下载广播");
        // Any failure here is caught and logged, so a bad broadcast does not throw out of
        // onReceive: a missing extra, an extra of another type, or an application context that is
        // not a KorenpineApplication.
        try {
            DownloaderBridgeModel bridge = (DownloaderBridgeModel) intent.getSerializableExtra(DATA);
            DownloaderBridgeUtil.newInstance((KorenpineApplication) context.getApplicationContext()).add(bridge);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG+"下载广播接收器，接收数据失败！");
        }
    }

}
