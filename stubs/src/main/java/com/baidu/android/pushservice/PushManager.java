// Stand-in for Baidu push's PushManager (the push service is not rebuilt here): startWork registers
// this device once (a user id and channel id kept in this stand-in's own preferences) and answers
// the app's FrontiaPushMessageReceiver subclasses with a bind callback; stopWork answers with an
// unbind callback. Callbacks are explicit broadcasts in the format FrontiaPushMessageReceiver reads.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.Random;
import java.util.UUID;

public class PushManager {
    private static final String PREFS = "baidu_push_stand_in";

    /**
     * loginType is ignored in this stub, and the user id and channel id are random numbers made on
     * the device; Baidu's PushManager uses loginType to choose how to sign in and gets both ids
     * back from its push servers when it binds.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = sp.getString("user_id", null);
        String channelId = sp.getString("channel_id", null);
        if (userId == null || channelId == null) {
            Random random = new Random();
            userId = String.valueOf(Math.abs(random.nextLong()));
            channelId = String.valueOf(Math.abs(random.nextLong()));
            sp.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
        }
        sp.edit().putBoolean("started", true).commit();
        Intent it = callback("bind");
        it.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, apiKey);
        it.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, userId);
        it.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
        deliver(context, it);
    }

    public static void stopWork(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("started", false).commit();
        deliver(context, callback("unbind"));
    }

    private static Intent callback(String method) {
        Intent it = new Intent();
        it.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, method);
        it.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0);
        it.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        return it;
    }

    /** Sends the callback to every receiver of the app that extends FrontiaPushMessageReceiver. */
    private static void deliver(Context context, Intent it) {
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (pi.receivers == null) return;
        for (ActivityInfo receiver : pi.receivers) {
            try {
                Class<?> c = Class.forName(receiver.name, false, context.getClassLoader());
                if (FrontiaPushMessageReceiver.class.isAssignableFrom(c)) {
                    context.sendBroadcast(new Intent(it).setClassName(context.getPackageName(), receiver.name));
                }
            } catch (ClassNotFoundException e) {
                // a receiver named in the manifest but not built: skip it
            }
        }
    }
}
