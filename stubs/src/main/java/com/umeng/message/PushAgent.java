// Stand-in for Umeng push's PushAgent (the push service is not rebuilt here): enable registers the
// device locally (UmengRegistrar) and hands the token to the callback on the main thread; the
// on/off state is kept in SharedPreferences.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {
    private static final String KEY_ENABLED = "enabled";
    private static PushAgent instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /**
     * Debug mode is ignored in this stub, unlike Umeng push, whose agent turns on the SDK's debug
     * logging when it is set.
     */
    public void setDebugMode(boolean debug) {
    }

    public boolean isEnabled() {
        return UmengRegistrar.prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public void enable(final IUmengRegisterCallback callback) {
        final String token = UmengRegistrar.register(context);
        UmengRegistrar.prefs(context).edit().putBoolean(KEY_ENABLED, true).apply();
        if (callback != null) {
            mainHandler.post(() -> callback.onRegistered(token));
        }
    }

    public void disable(final IUmengUnregisterCallback callback) {
        UmengRegistrar.prefs(context).edit().putBoolean(KEY_ENABLED, false).apply();
        final String token = UmengRegistrar.getRegistrationId(context);
        if (callback != null) {
            mainHandler.post(() -> callback.onUnregistered(token));
        }
    }

    /**
     * No push server reaches this device, so nothing is forwarded here: a message reaches the app
     * when its service is started with the message JSON in the "body" extra.
     */
    public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> clazz) {
    }
}
