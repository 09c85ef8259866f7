/*
 * Wraps the Baidu push SDK and the app's stored push state. bindMobile starts the SDK with the api
 * key from the manifest. Once the SDK reports its userId and channelId, setBindMobile stores them,
 * and bindUser sends the stored pair to the server through UserController. setBindUser records
 * whether that server binding happened, and stopPushWork stops the SDK. bindUser therefore has to
 * run after setBindMobile; otherwise it sends whatever pair is stored, which may be null.
 */
package com.common.korenpine.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.common.korenpine.business.UserController;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.BaseHandler;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.util.LogUtils;

import org.json.JSONObject;

/**
 * 百度推送工具类：启动/停止推送服务，保存推送服务返回的userId和channelId，并把它们绑定到系统账户
 */
public class PushUtil {

	private static final String TAG = PushUtil.class.getSimpleName();

	/**
	 * 启动推送服务（绑定百度推送），绑定结果由PushMessageReceiver.onBind返回
	 */
	public static void bindMobile(Context context) {
		// Uses the application context so the SDK does not keep hold of a shorter-lived context. A
		// null key from getApiKey is passed on unchanged.
		PushManager.startWork(context.getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, getApiKey(context));
	}

	/**
	 * 停止推送服务
	 */
	public static void stopPushWork(Context context) {
		PushManager.stopWork(context.getApplicationContext());
	}

	/**
	 * 保存推送服务返回的userId和channelId，传null时清空
	 */
	public static void setBindMobile(Context context, String userId, String channelId) {
		SharedPreferencesManager sp = SharedPreferencesManager.getInstance(context);
		sp.savePushUserId(userId);
		sp.savePushChannelId(channelId);
	}

	/**
	 * 保存是否已绑定到系统账户
	 */
	public static void setBindUser(Context context, boolean isBind) {
		// Kept apart from setBindMobile, so a stored userId does not by itself mean the server
		// binding succeeded.
		SharedPreferencesManager.getInstance(context).savePushBindFlag(isBind);
	}

	/**
	 * 把保存的userId和channelId绑定到当前系统账户；服务器的返回（JSONObject）以what发给handler，
	 * 请求失败时发送空的JSONObject
	 */
	public static void bindUser(Context context, final BaseHandler handler, final int what) {
		SharedPreferencesManager sp = SharedPreferencesManager.getInstance(context);
		// The cast requires the application class to be KorenpineApplication; any other
		// Application throws ClassCastException here.
		KorenpineApplication application = (KorenpineApplication) context.getApplicationContext();
		UserController controller = new UserController(application, new HSRequest.OnResponseListener() {
			@Override
			public void onResponseOK(HSResponse response, int Tag) {
				Object data = response.getData();
				// Non-JSON data is replaced with an empty JSONObject, so the handler always gets a
				// JSONObject under what. From that object alone it cannot tell a failed request
				// from an empty response.
				handler.sendMessage(handler.obtainMessage(what, data instanceof JSONObject ? data : new JSONObject()));
			}

			@Override
			public void onResponseError(HSResponse response, int Tag) {
				LogUtils.e(TAG + "--bindUser--绑定系统账户请求失败");
				handler.sendMessage(handler.obtainMessage(what, new JSONObject()));
			}
		});
		// The pair is read at call time, so the request sends whatever setBindMobile last stored.
		controller.bindUser(sp.getPushUserId(), sp.getPushChannelId(), what);
	}

	/** 百度推送的api_key，在AndroidManifest的meta-data中配置 */
	private static String getApiKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// Bundle.getString gives null for a missing entry, so both a manifest without
			// meta-data and one without api_key yield null.
			return metaData == null ? null : metaData.getString("api_key");
		} catch (PackageManager.NameNotFoundException e) {
			// Only reached when the package can't be found; the caller then gets null just as for
			// a missing key.
			return null;
		}
	}
}
