package com.common.korenpine.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Which network the device is on. The state is read again by each check and kept for the last
 * one, so a listener called after initNetworkState sees the state of that broadcast.
 */
public class NetworkUtil {
    private static boolean mobileConnected = false;
    private static boolean wifiConnected = false;

    /** Reads the active network and stores whether it is a connected mobile or wifi network. */
    public static void initNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        wifiConnected = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
        mobileConnected = connected && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isMobile(Context context) {
        initNetworkState(context);
        return mobileConnected;
    }

    public static boolean isWifi(Context context) {
        initNetworkState(context);
        return wifiConnected;
    }
}
