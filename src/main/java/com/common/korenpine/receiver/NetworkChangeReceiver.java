/*
 * Receives connectivity-change broadcasts, refreshes the shared network state through NetworkUtil,
 * and then tells every registered listener whether mobile data and Wi-Fi are connected.
 * Registration goes through the application object and uses the receiver it returns from
 * getNetWorkReceiver. Listeners are kept in a plain list that the add and remove methods edit.
 */
package com.common.korenpine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态变更广播接收器
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * 网络状态变更监听接口
     */
    public interface OnNetworkChangeListener {
        public void onNetworkChange(boolean isMobileConnected, boolean isWifiConnected);
    }

    /**
     * Duplicates are allowed, and one listener added twice is called twice per broadcast; remove
     * drops only one occurrence.
     */
    private List<OnNetworkChangeListener> listListener = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // This runs before the loop so that the isMobile and isWifi calls below read the state
        // after the change.
        NetworkUtil.initNetworkState(context);
        KorenpineApplication app = (KorenpineApplication) context.getApplicationContext();
        for (OnNetworkChangeListener listener : listListener) {
            // Null entries can be added through addOnNetworkChangeListener, so they are skipped
            // here.
            if (listener != null) {
                listener.onNetworkChange(NetworkUtil.isMobile(app), NetworkUtil.isWifi(app));
            }
        }
    }

    /**
     * 注册网络监听
     *
     * @param context
     */
    public void registerNetworkReceiver(Context context) {
        try {
            KorenpineApplication application = (KorenpineApplication) context.getApplicationContext();
            IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver registered here is the application's instance, not necessarily this
            // one, so listeners must be added to that same instance to be notified.
            application.registerReceiver(application.getNetWorkReceiver(), mFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注消网络监听
     *
     * @param context
     */
    public void unRegisterNetworkReceiver(Context context) {
        try {
            KorenpineApplication application = (KorenpineApplication) context.getApplicationContext();
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which the catch below only prints.
            application.unregisterReceiver(application.getNetWorkReceiver());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加网络状态变更监听器
     *
     * @param listener
     */
    public void addOnNetworkChangeListener(OnNetworkChangeListener listener) {
        listListener.add(listener);
    }


    /**
     * 删除网络状态变更监听器
     *
     * @param listener
     */
    public void removeOnNetworkChangeListener(OnNetworkChangeListener listener) {
        listListener.remove(listener);
    }

}
