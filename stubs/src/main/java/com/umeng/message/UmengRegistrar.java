// Stand-in for Umeng push's UmengRegistrar (no registry serves it): keeps this device's push token,
// a generated UUID-like string, in SharedPreferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {
    static final String PREFS = "umeng_message_registrar";
    private static final String KEY_TOKEN = "device_token";

    /** The stored token, or "" while the device has not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_TOKEN, "");
    }

    /** Returns the stored token, generating and storing one the first time. */
    static synchronized String register(Context context) {
        String token = getRegistrationId(context);
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.currentTimeMillis());
            prefs(context).edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
