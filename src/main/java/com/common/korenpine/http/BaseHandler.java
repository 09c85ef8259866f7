/*
 * Handler that forwards every message it receives to a single callback set through setCallback.
 */
package com.common.korenpine.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class BaseHandler extends Handler {
    private Context mContext;

    public BaseHandler(Context context) {
        mContext = context;
    }

    public interface HandMessageCallback {
        void handlerMessage(Message msg);
    }

    private HandMessageCallback callback;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // With no callback set, messages are dropped after the base handling.
        if (callback != null) {
            callback.handlerMessage(msg);
        }
    }


    private String anysisError(Message mes) {
        StringBuilder res = new StringBuilder(mes.obj.toString());
        // Error text that contains "time out" is replaced by a fixed connection-timeout message;
        // any other text is returned unchanged.
        if(res.toString().contains("time out")){
            res = new StringBuilder("服务链接超时");
        }
        return res.toString();
    }



    public void setCallback(HandMessageCallback callback) {
        this.callback = callback;
    }


}
