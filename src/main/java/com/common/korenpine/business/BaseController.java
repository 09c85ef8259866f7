/*
 * Base for the request builders. Subclasses create an HSRequest, fill in its parameters and hand
 * it to send. send checks the request, attaches the shared response listener, and then either
 * answers it at once from test data or adds the common parameters and queues it. The constructor
 * fixes the application, listener, queue, preferences manager and version code for the
 * controller's lifetime.
 */
package com.common.korenpine.business;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSRequestQueue;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.util.AppHelper;
import com.common.korenpine.util.LogUtils;

public class BaseController {

    protected KorenpineApplication application;

    protected HSRequestQueue requestQueue;
    protected SharedPreferencesManager shareManager;

    protected HSRequest.OnResponseListener onResponseListener;

    /**
     * Starts at 0 and is replaced in the constructor by AppHelper.getVersionCode, then sent as the
     * versionCode parameter on every queued request.
     */
    private Integer versionCode = Integer.valueOf(0);

    public BaseController(KorenpineApplication application, HSRequest.OnResponseListener onResponseListener) {
        this.application = application;
        this.onResponseListener = onResponseListener;
        this.requestQueue = HSRequestQueue.getInstance(application);
        this.shareManager = SharedPreferencesManager.getInstance(application);
        this.versionCode = AppHelper.getVersionCode(application);
    }

    /**
     * Each failed check only logs an error naming this class and returns, so a request missing its
     * url, tag or listener is dropped with no callback to the caller.
     */
    protected void send(HSRequest request) {
        if (request == null) {
            LogUtils.e("Request不能为空!  @" + getClass().getSimpleName());
            return;
        }
        if (request.getUrl() == null) {
            LogUtils.e("请设置url!  @" + getClass().getSimpleName());
            return;
        }
        if (request.getTag() == null) {
            LogUtils.e("请设置Tag!  @" + getClass().getSimpleName() + "." + request.getUrl());
            return;
        }
        if (this.onResponseListener == null) {
            LogUtils.e("请设置 Listener!  @" + getClass().getSimpleName() + "." + request.getUrl());
            return;
        }
        request.setOnResponseListener(this.onResponseListener);
        if (request.isTestData()) {
            // test data is answered locally instead of going to the queue
            HSResponse response = new HSResponse();
            // The response wraps getTestData with code 1 and is delivered synchronously through
            // onResponseOK with the request's own tag, so none of the three common parameters
            // below are added.
            response.setCode(1);
            response.setData(request.getTestData());
            response.setRequest(request);
            request.onResponseOK(response, request.getTag());
        } else {
            // Only queued requests carry versionCode, appType and deviceType, and they are added
            // after the subclass's own parameters.
            request.addParam("versionCode", this.versionCode);
            request.addParam("appType", AppHelper.getConfigUUid(application));
            request.addParam("deviceType", "Android");
            HSRequestQueue.getInstance(this.application).add(request);
        }
    }
}
