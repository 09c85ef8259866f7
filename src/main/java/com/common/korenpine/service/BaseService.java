/*
 * Base for the app's services. Bound clients talk to it through a Messenger whose handler passes
 * each incoming Message to the subclass's getActivityMessage. A second handler, mHandler, passes
 * its messages to handleMsg, which does nothing unless a subclass overrides it. onCreate caches
 * the application, and send uses it to queue HTTP requests, so send must run after onCreate.
 */
package com.common.korenpine.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.BaseHandler;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSRequestQueue;
import com.common.korenpine.util.LogUtils;

public abstract class BaseService extends Service {

    private final String TAG = BaseService.class.getSimpleName();
    public KorenpineApplication application;

    public static final int MSG_ONE = 1;
    public static final int MSG_TWO = 2;
    public static final int MSG_THREE = 3;
    public static final int MSG_FOUR = 4;

    // MessageHandler
    protected final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * This runs on the thread that built the service, usually the main thread, because
     * IncomingHandler is created during field setup with the no-argument Handler constructor.
     */
    public abstract void getActivityMessage(Message msg);


    @Override
    public IBinder onBind(Intent arg0) {
        // Every binding client gets the same Messenger, so all of their messages arrive at one
        // getActivityMessage.
        return mMessenger.getBinder();
    }

    private Handler mHandler = new BaseHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // BaseHandler processes the message first; only then does the subclass's handleMsg see
            // it.
            BaseService.this.handleMsg(msg);
        }

    };

    public Handler getBaseHandler() {
        return mHandler;
    }

    /**
     * The default is empty, so messages sent to getBaseHandler are ignored unless a subclass
     * overrides this.
     */
    public void handleMsg(Message msg) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.e(TAG + "------------------------------------------onCreate");
        // send reads this field to get the request queue, so requests sent before onCreate would
        // find it null.
        application = (KorenpineApplication) getApplication();
    }

    @Override
    public void onDestroy() {
        LogUtils.e(TAG + "------------------------------------------onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtils.e(TAG + "------------------------------------------onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e(TAG + "------------------------------------------onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.e(TAG + "------------------------------------------onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * The checks run in order, and the first missing piece (request, url, tag) is logged and the
     * request dropped without ever calling the listener.
     */
    protected void send(HSRequest request, HSRequest.OnResponseListener listener) {
        if (request == null) {
            LogUtils.e("Request不能为空!  @" + getClass().getSimpleName());
        } else if (request.getUrl() == null) {
            LogUtils.e("请设置url!  @" + getClass().getSimpleName());
        } else if (request.getTag() == null) {
            LogUtils.e("请设置Tag!  @" + getClass().getSimpleName() + "." + request.getUrl());
        } else {
            // The listener is attached just before queuing, replacing any listener the request
            // already had.
            request.setOnResponseListener(listener);
            HSRequestQueue.getInstance(application).add(request);
        }
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getActivityMessage(msg);
        }
    }
}
